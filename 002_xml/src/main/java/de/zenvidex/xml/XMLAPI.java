/*
 * Static helpers that create parsers, transformers and readers and run them, so the front end can
 * chain them. A factory from newParserFactory, with a schema added by setSchema if wanted, yields
 * a DocumentBuilder. HTML is parsed with NekoHTML's DOMParser. CSV and fixed-width files become
 * DOM documents through this package's Parser and a Transformer. The resulting nodes can then be
 * queried with xPath, run through a stylesheet with transform, or printed.
 */
package de.zenvidex.xml;

import de.zenvidex.xml.parser.CSVReader;
import de.zenvidex.xml.parser.FixedFileFormats;
import de.zenvidex.xml.parser.Parser;

import java.io.File;
import java.io.Writer;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.SchemaFactory;

import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XObject;
import org.cyberneko.html.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Static facade over JAXP, Xalan and NekoHTML for the command-line front end.
 */
public class XMLAPI
{
  /**
   * Namespace aware, so a parsed XSL document is seen as a stylesheet.
   */
  public static DocumentBuilderFactory newParserFactory()
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware( true );
    return factory;
  }

  public static DocumentBuilder newParser( DocumentBuilderFactory factory ) throws Exception
  {
    return factory.newDocumentBuilder();
  }

  /**
   * Builders made from the factory afterwards validate against the W3C XML Schema.
   */
  public static void setSchema( DocumentBuilderFactory factory, File schema ) throws Exception
  {
    // The schema file is compiled on each call, so a malformed schema fails here rather than when
    // a document is parsed.
    factory.setSchema(
      SchemaFactory.newInstance( XMLConstants.W3C_XML_SCHEMA_NS_URI ).newSchema( schema ) );
  }

  public static TransformerFactory newTransformerFactory()
  {
    return TransformerFactory.newInstance();
  }

  /**
   * Without a stylesheet the transformer copies its source unchanged, which is what print relies
   * on to write XML.
   */
  public static Transformer newTransformer( TransformerFactory factory ) throws Exception
  {
    return factory.newTransformer();
  }

  public static Transformer newTransformer( TransformerFactory factory, Node xsl ) throws Exception
  {
    // The XSL comes as an already parsed DOM node, wrapped in a DOMSource; a stylesheet that does
    // not compile fails here with an exception.
    return factory.newTransformer( new DOMSource( xsl ) );
  }

  public static DOMParser newHTMLParser()
  {
    return new DOMParser();
  }

  public static Document parseHTML( DOMParser parser, File file ) throws Exception
  {
    // NekoHTML's parse returns nothing, so the file is passed as a URI string and the result is
    // fetched afterwards with getDocument.
    parser.parse( file.toURI().toString() );
    return parser.getDocument();
  }

  public static Parser newCSVParser( Transformer transformer )
  {
    // Each call makes a new CSVReader with default settings, so separators or escapes set on an
    // earlier reader do not carry over.
    return new Parser( new CSVReader(), transformer );
  }

  public static Document parseCSV( Parser parser, File file ) throws Exception
  {
    return parser.parse( file );
  }

  public static Document parseFixedFormat( File file, Document format, Transformer transformer )
    throws Exception
  {
    // The new collection holds only this one format, so the data file is matched only against that
    // format's line patterns.
    FixedFileFormats formats = new FixedFileFormats();
    formats.add( format );
    return formats.parse( file, transformer );
  }

  /**
   * Writes the node as indented XML without a declaration, then flushes the writer.
   */
  public static void print( Node node, Writer writer ) throws Exception
  {
    Transformer transformer = newTransformer( newTransformerFactory() );
    transformer.setOutputProperty( OutputKeys.INDENT, "yes" );
    transformer.setOutputProperty( OutputKeys.OMIT_XML_DECLARATION, "yes" );
    // Xalan's own property sets two spaces per level, because the standard INDENT key does not fix
    // the amount.
    transformer.setOutputProperty( "{http://xml.apache.org/xalan}indent-amount", "2" );
    transform( transformer, node, writer );
  }

  public static XObject xPath( Document xml, String expression ) throws Exception
  {
    // XPathAPI evaluates the expression against the whole document; the XObject may hold a node
    // set, string, number or boolean.
    return XPathAPI.eval( xml, expression );
  }

  public static void transform( Transformer transformer, Node xml, Writer writer ) throws Exception
  {
    transformer.transform( new DOMSource( xml ), new StreamResult( writer ) );
    // Flushing here makes the output appear even when the caller's writer buffers and stays open.
    writer.flush();
  }
}
