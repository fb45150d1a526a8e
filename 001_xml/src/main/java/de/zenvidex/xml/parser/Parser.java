/*
 * Runs an XMLReader over an input in one of two modes, chosen by the constructor. With a
 * Transformer, the reader's events are turned into a DOM Document, which is returned. With a
 * ContentHandler, the events go to that handler and parse returns null. Every parse overload ends
 * in the InputSource version.
 */
package de.zenvidex.xml.parser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXSource;

import org.w3c.dom.Document;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Parser {

  protected XMLReader xmlReader;
  protected Transformer transformer;
  protected ContentHandler contentHandler;

  public Parser(XMLReader xmlReader, Transformer transformer) {
    super();
    this.xmlReader = xmlReader;
    this.transformer = transformer;
  }

  public Parser(XMLReader xmlReader, ContentHandler contentHandler) {
    super();
    this.xmlReader = xmlReader;
    this.contentHandler = contentHandler;
  }

  public XMLReader getXMLReader() {
    return xmlReader;
  }

  public Document parse(String uri) throws IOException, SAXException, TransformerException {
    return parse(new InputSource(uri));
  }

  public Document parse(Reader input) throws IOException, SAXException, TransformerException {
    return parse(new InputSource(input));
  }

  public Document parse(File input) throws IOException, SAXException, TransformerException {
    return parse(new InputSource("file://" + input.getAbsolutePath()));
  }

  public Document parse(InputSource input) throws IOException, SAXException, TransformerException {
    // The ContentHandler constructor leaves transformer null, so the mode depends only on which
    // constructor was used.
    if (transformer != null) {
      DOMResult result = new DOMResult();
      transformer.transform(new SAXSource(xmlReader, input), result);
      // The DOMResult was given no node, so the transformer creates the Document itself.
      return (Document) result.getNode();
    }
    else {
      // Set on every call, replacing any handler already on the reader.
      xmlReader.setContentHandler(contentHandler);
      xmlReader.parse(input);
      return null;
    }
  }
}
