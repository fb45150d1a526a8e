/*
 * A base SAX XMLReader that keeps handlers, features and properties in hashtables and opens any
 * InputSource as a BufferedReader. Subclasses implement parseImplementation to read that reader
 * and send events to the stored handlers, so the content handler must be set before parse. The
 * shared static arrays give subclasses ready character data for line breaks, tabs and empty
 * attribute lists.
 */
package de.zenvidex.xml.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

public abstract class AbstractXMLReader implements XMLReader {
    protected static final char[] lineBreak = "\n".toCharArray();
    protected static final char[] tab = "\t".toCharArray();
    protected static final AttributesImpl noAttributes = new AttributesImpl();

    /**
     * Static and shared by all readers; the first parse fills it once with one empty CDATA
     * attribute, and later parses see that it is filled.
     */
    protected static final AttributesImpl parseInfo = new AttributesImpl();

    /**
     * Handlers are stored under fixed key names; Hashtable rejects null values, so passing a null
     * handler throws NullPointerException.
     */
    private Hashtable handlers = new Hashtable();
    private Hashtable properties = new Hashtable();
    private Hashtable features = new Hashtable();

    public ContentHandler getContentHandler() {
        return (ContentHandler) handlers.get("ContentHandler");
    }

    public DTDHandler getDTDHandler() {
        return (DTDHandler) handlers.get("DTDHandler");
    }

    public EntityResolver getEntityResolver() {
        return (EntityResolver) handlers.get("EntityResolver");
    }

    public ErrorHandler getErrorHandler() {
        return (ErrorHandler) handlers.get("ErrorHandler");
    }

    /**
     * Only names passed to setFeature before have a stored value; any other name is not
     * recognized.
     */
    public boolean getFeature(String name)
            throws SAXNotRecognizedException, SAXNotSupportedException {
        Boolean value = (Boolean) features.get(name);
        if (value == null) {
            throw new SAXNotRecognizedException(name);
        }
        return value.booleanValue();
    }

    /**
     * An unknown property gives null instead of throwing, unlike getFeature.
     */
    public Object getProperty(String name)
            throws SAXNotRecognizedException, SAXNotSupportedException {
        return properties.get(name);
    }

    public void setContentHandler(ContentHandler handler) {
        handlers.put("ContentHandler", handler);
    }

    public void setDTDHandler(DTDHandler handler) {
        handlers.put("DTDHandler", handler);
    }

    public void setEntityResolver(EntityResolver handler) {
        handlers.put("EntityResolver", handler);
    }

    public void setErrorHandler(ErrorHandler handler) {
        handlers.put("ErrorHandler", handler);
    }

    public void setFeature(String name, boolean b)
            throws SAXNotRecognizedException, SAXNotSupportedException {
        features.put(name, new Boolean(b));
    }

    public void setProperty(String name, Object o)
            throws SAXNotRecognizedException, SAXNotSupportedException {
        properties.put(name, o);
    }

    public void parse(String systemId) throws IOException, SAXException {
        parse(new InputSource(systemId));
    }

    /**
     * The sources are tried in order: character stream, then byte stream, then system id opened as
     * a URL. Byte streams and URLs are decoded with the platform default charset, and an
     * InputSource with none of the three throws SAXException.
     */
    public void parse(InputSource input) throws IOException, SAXException {
        BufferedReader br = null;
        if (input.getCharacterStream() != null) {
            br = new BufferedReader(input.getCharacterStream());
        } else if (input.getByteStream() != null) {
            br = new BufferedReader(new InputStreamReader(input.getByteStream()));
        } else if (input.getSystemId() != null) {
            URL url = new URL(input.getSystemId());
            br = new BufferedReader(new InputStreamReader(url.openStream()));
        } else {
            throw new SAXException("Invalid InputSource object");
        }

        // have we already done this?
        if (parseInfo.getLength() == 0) {
            parseInfo.addAttribute("", "", "", "CDATA", "");
        }

        try {
            // The finally block runs even when the subclass throws, so the stream opened from the
            // URL is released on failure too.
            parseImplementation(br);
        } finally {
            // Only the stream opened here from the system id is closed; the caller's stay open.
            if (input.getCharacterStream() == null && input.getByteStream() == null) {
                br.close();
            }
        }
    }

    /**
     * Implementations read the given reader to its end and fire SAX events; closing is left to
     * parse.
     */
    public abstract void parseImplementation(BufferedReader br) throws IOException, SAXException;
}
