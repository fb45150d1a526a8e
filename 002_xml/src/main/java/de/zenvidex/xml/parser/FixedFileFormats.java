package de.zenvidex.xml.parser;

import de.zenvidex.xml.SimpleNode;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Vector;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Container for fixed file formats.
 */
public class FixedFileFormats {

    /** <code>Vector</code> with the fixed file formats. */
    private Vector formats;


    /**
     * Creates an empty formats object. Use add() to add formats,
     * see parse methods below for examples of use.
     */
    public FixedFileFormats() {
        // Formats are kept in the order they were added, and that order is the matching priority.
        formats = new Vector();
    }

    /**
     * Returns the first format that matches the given <code>File</code>.
     * May return <code>null</code> if no match is found.
     * The formats are checked in order they were added.
     * @param file the file for which to match a
     * <code>FixedFileFormat</code>
     * @return the first format that matches the given <code>File</code> or
     * <code>null</code> if no match is found
     * @throws IOException if an I/O error occurs while reading the file
     */
    public FixedFileFormat getFormat(File file) throws IOException {
        FixedFileFormat format;
        for (int i=0; i<formats.size(); i++) {
            format = (FixedFileFormat)formats.get(i);
            // First match wins, so order of adding decides which format is chosen when several
            // could match. A more specific format must be added before a general one. If the same
            // format object is added twice, the second entry is never reached.
            if (format.matches(file)) {
                return format;
            }
        }
        // An empty container, or one with no matching format, gives null rather than an exception.
        return null;
    }

    /**
     * Returns the first format that matches the given data.
     * May return <code>null</code> if no match is found.
     * The formats are checked in order they were added.
     * @param name this can be for example a filename. How to use
     * the <code>name</code> depends on the <code>FileMatcher</code>
     * used when adding formats
     * @param data the data of the file
     * @return the first format that matches the given filename and content or
     * <code>null</code> if no match is found
     * @throws IOException if an I/O error occurs while matching the data
     */
    public FixedFileFormat getFormat(CharSequence name, CharSequence data)
            throws IOException
    {
        FixedFileFormat format;
        for (int i=0; i<formats.size(); i++) {
            format = (FixedFileFormat)formats.get(i);
            // Same first-match rule as getFormat(File): earlier additions take priority over later
            // ones.
            if (format.matches(name, data)) {
                return format;
            }
        }
        return null;
    }

    /**
     * Returns an <code>XMLReader</code> for the given <code>File</code>.
     * May return <code>null</code> if no reader can be found.
     * @param file the file for which to find a
     * <code>XMLReader</code>
     * @return a <code>XMLReader</code> that implements the fixed format defined
     * by the file or <code>null</code> if no reader can be found
     * @throws IOException if an I/O error occurs while reading the file
     * @see #getFormat(File)
     */
    public XMLReader getReader(File file) throws IOException {
        FixedFileFormat format = getFormat(file);
        // A new reader is built for each call, so readers are never shared between parses.
        return format == null ? null : new FixedFormatReader(format);
    }

    /**
     * Returns an <code>XMLReader</code> for the given data.
     * May return <code>null</code> if no reader can be found.
     * @param name this can be for example a filename. How to use
     * the <code>name</code> depends on the <code>FileMatcher</code>
     * used when adding formats
     * @param data the data of the file
     * @return a <code>XMLReader</code> that implements the fixed format defined
     * by the file or <code>null</code> if no reader can be found
     * @throws IOException if an I/O error occurs while matching the data
     * @see #getFormat(CharSequence, CharSequence)
     */
    public XMLReader getReader(CharSequence name, CharSequence data)
            throws IOException
    {
        FixedFileFormat format = getFormat(name, data);
        return format == null ? null : new FixedFormatReader(format);
    }

    /**
     * Adds the formats defined by the given DOM node. If the node
     * is &lt;Files&gt; then &lt;File&gt; child elements are
     * expected; otherwise the node is read as a single format.
     * Equivalent to add(new SimpleNode(config)).
     * @param config DOM node representing a single format or a
     * collection of formats
     * @see #add(SimpleNode)
     */
    public void add(Node config) {
        add(new SimpleNode(config));
    }

    /**
     * Adds the formats defined by the given configuration node. If the node
     * is &lt;Files&gt; then &lt;File&gt; child elements are expected;
     * otherwise the node is added as a single format.
     * @param config <code>SimpleNode</code> representing a single format or a
     * collection of formats
     */
    public void add(SimpleNode config) {
        // The name is compared exactly and case-sensitively. Any other name, including "File"
        // itself, is treated as one single format.
        if (config.getName().equals("Files")) {
            SimpleNode[] files = config.getAll("File");
            // Each node returned by getAll("File") becomes its own format, added in the order
            // returned. This keeps their relative matching priority.
            for (int i=0; i<files.length; i++) addImpl(files[i]);
        } else {
            addImpl(config);
        }
    }

    /**
     * Adds the <code>FixedFileFormat</code>.
     * @param fileFormat the fixed file format to add
     */
    public void add(FixedFileFormat fileFormat) {
        formats.add(fileFormat);
    }

    /**
     * Parses the specified file. This basically calls getReader(file)
     * so you must look at getReader(File) for details.
     * @param file the file to parse
     * @param transformer the <code>Transformer</code> to transform
     * to another XML format 'on the fly'
     * @return a <code>Document</code> representing the fixed format file
     * @throws IOException if an I/O error occurs while reading the file
     * @throws SAXException if any parse error occurs when parsing
     * @throws NoSuchFormatException if no XMLReader could be found for the
     * given fixed format file
     * @throws TransformerException if any error occurs while transforming
     */
    public Document parse(File file, Transformer transformer)
        throws IOException, SAXException, NoSuchFormatException,
        TransformerException
    {
        XMLReader reader = getReader(file);
        // A null reader is turned into NoSuchFormatException, so this method never returns for
        // input no format matches.
        if (reader == null) throw new NoSuchFormatException();
        Parser parser = new Parser(reader, transformer);
        return parser.parse(file);
    }

    /**
     * Parses the specified data. This basically calls getReader(name, data)
     * so you must look at getReader(CharSequence, CharSequence) for details.
     * @param name this can be for example a filename. How to use
     * the <code>name</code> depends on the <code>FileMatcher</code>
     * used when adding formats
     * @param data the data of the file
     * @param transformer the <code>Transformer</code> to transform
     * to another XML format 'on the fly'
     * @return a <code>Document</code> representing the fixed format file
     * @throws IOException if an I/O error occurs
     * @throws SAXException if any parse error occurs when parsing
     * @throws NoSuchFormatException if no XMLReader could be found for the
     * given data
     * @throws TransformerException if any error occurs while transforming
     */
    public Document parse(String name, StringBuffer data, Transformer transformer)
            throws IOException, SAXException, NoSuchFormatException,
            TransformerException
    {
        XMLReader reader = getReader(name, data);
        if (reader == null) throw new NoSuchFormatException();
        Parser parser = new Parser(reader, transformer);
        // The buffer is copied to a String here. Changes made to data after this point do not
        // affect what is parsed.
        return parser.parse(new StringReader(data.toString()));
    }

    /**
     * Parses the specified data. The reader is read completely and closed,
     * then getReader(name, data) is called, so you must look at
     * getReader(CharSequence, CharSequence) for details.
     * @param name this can be for example a filename. How to use
     * the <code>name</code> depends on the <code>FileMatcher</code>
     * used when adding formats
     * @param data the data of the file
     * @param transformer the <code>Transformer</code> to transform
     * to another XML format 'on the fly'
     * @return a <code>Document</code> representing the fixed format file
     * @throws IOException if an I/O error occurs
     * @throws SAXException if any parse error occurs when parsing
     * @throws NoSuchFormatException if no XMLReader could be found for the
     * given data
     * @throws TransformerException if any error occurs while transforming
     */
    public Document parse(String name, Reader data, Transformer transformer)
            throws IOException, SAXException, NoSuchFormatException,
            TransformerException
    {
        // The whole reader is buffered first because format matching needs the complete text as a
        // CharSequence, while a Reader can be read only once. The same text is then parsed again
        // from a new StringReader. A 10000-char input arrives as chunks of 4096, 4096 and 1808
        // chars, with -1 ending the loop.
        char[] buf = new char[4096];
        StringBuffer sbuf = new StringBuffer();
        int n = data.read(buf);
        while (n != -1) {
            sbuf.append(buf, 0, n);
            n = data.read(buf);
        }
        // The caller's reader is closed here once it has been read to the end. It cannot be used
        // again after this method.
        data.close();

        XMLReader reader = getReader(name, sbuf);
        if (reader == null) throw new NoSuchFormatException();
        Parser parser = new Parser(reader, transformer);
        return parser.parse(new StringReader(sbuf.toString()));
    }

    /**
     * Parses the specified file and uses the given ContentHandler. This
     * basically finds the format with getFormat(file) followed by
     * Parser(reader, contentHandler).parse(file). For details look at
     * getFormat(File) and Parser.
     * @param file the file to parse
     * @param contentHandler any <code>ContentHandler</code> that will
     * receive parse events
     * @throws IOException if an I/O error occurs while reading the file
     * @throws SAXException if any parse error occurs when parsing
     * @throws NoSuchFormatException if no format could be found for the
     * given fixed format file
     * @throws TransformerException if any error occurs while transforming
     * @see de.zenvidex.xml.parser.FixedFormatReader
     */
    public void parse(File file, ContentHandler contentHandler)
        throws IOException, SAXException, NoSuchFormatException,
        TransformerException
    {
        // getFormat is called directly instead of getReader because the format object itself is
        // needed for the handler.
        FixedFileFormat fileFormat = getFormat(file);
        if (fileFormat == null) throw new NoSuchFormatException();
        XMLReader reader = new FixedFormatReader(fileFormat);
        // The handler is given the matched format before parser.parse runs, so it already knows
        // the format when the first parse event arrives. Handlers of any other type get only the
        // events.
        if (contentHandler instanceof FixedFormatContentHandler) ((FixedFormatContentHandler)contentHandler).setFileFormat(fileFormat);
        Parser parser = new Parser(reader, contentHandler);
        parser.parse(file);
    }

    /**
     * Parses the specified data and uses the given ContentHandler. This
     * basically finds the format with getFormat(name, data) and parses
     * the data with Parser(reader, contentHandler).
     * For details look at
     * getFormat(CharSequence, CharSequence) and Parser.
     * @param name this can be for example a filename. How to use
     * the <code>name</code> depends on the <code>FileMatcher</code>
     * used when adding formats
     * @param data the data of the file
     * @param contentHandler any <code>ContentHandler</code> that will
     * receive parse events
     * @throws IOException if an I/O error occurs
     * @throws SAXException if any parse error occurs when parsing
     * @throws NoSuchFormatException if no format could be found for the
     * given data
     * @throws TransformerException if any error occurs while transforming
     * @see de.zenvidex.xml.parser.FixedFormatReader
     */
    public void parse(String name, StringBuffer data, ContentHandler contentHandler)
            throws IOException, SAXException, NoSuchFormatException,
            TransformerException
    {
        FixedFileFormat fileFormat = getFormat(name, data);
        if (fileFormat == null) throw new NoSuchFormatException();
        XMLReader reader = new FixedFormatReader(fileFormat);
        // Format is handed to the handler before parsing starts, as in the File variant.
        if (contentHandler instanceof FixedFormatContentHandler) ((FixedFormatContentHandler)contentHandler).setFileFormat(fileFormat);
        Parser parser = new Parser(reader, contentHandler);
        parser.parse(new StringReader(data.toString()));
    }

    /**
     * Parses the specified data and uses the given ContentHandler. The
     * reader is read completely and closed, then the format is found with
     * getFormat(name, data) and the data is parsed with
     * Parser(reader, contentHandler).
     * For details look at
     * getFormat(CharSequence, CharSequence) and Parser.
     * @param name this can be for example a filename. How to use
     * the <code>name</code> depends on the <code>FileMatcher</code>
     * used when adding formats
     * @param data the data of the file
     * @param contentHandler any <code>ContentHandler</code> that will
     * receive parse events
     * @throws IOException if an I/O error occurs
     * @throws SAXException if any parse error occurs when parsing
     * @throws NoSuchFormatException if no format could be found for the
     * given data
     * @throws TransformerException if any error occurs while transforming
     * @see de.zenvidex.xml.parser.FixedFormatReader
     */
    public void parse(String name, Reader data, ContentHandler contentHandler)
            throws IOException, SAXException, NoSuchFormatException,
            TransformerException
    {
        // Whole input is buffered for the same reason as above: matching needs all the text, and
        // the parse needs to read it a second time.
        char[] buf = new char[4096];
        StringBuffer sbuf = new StringBuffer();
        int n = data.read(buf);
        while (n != -1) {
            sbuf.append(buf, 0, n);
            n = data.read(buf);
        }
        data.close();

        FixedFileFormat fileFormat = getFormat(name, sbuf);
        if (fileFormat == null) throw new NoSuchFormatException();
        XMLReader reader = new FixedFormatReader(fileFormat);
        // Format is handed to the handler before parsing starts, as in the File variant.
        if (contentHandler instanceof FixedFormatContentHandler) ((FixedFormatContentHandler)contentHandler).setFileFormat(fileFormat);
        Parser parser = new Parser(reader, contentHandler);
        parser.parse(new StringReader(sbuf.toString()));
    }

    /**
     * Builds one format from a single configuration node and appends it with the normal add, so it
     * joins the same ordered list.
     */
    private void addImpl(SimpleNode node) {
        add(new FixedFileFormat(node));
    }

}
