/*
 * SAX handler that rebuilds each "line" element's text and numbers the lines from 1. startDocument
 * resets the counter, startElement for "line" counts the line and empties the text, characters
 * appends to it, and endElement hands the finished line to lineParsed. lineParsed asks the file
 * format for the line's column-value map and only writes the lines and entries to the debug log. A
 * file format must be set before the first line ends, because getValueMap calls it.
 */
package de.zenvidex.xml.parser;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FixedFormatContentHandler extends DefaultHandler {

  private static Log _log = LogFactory.getLog(FixedFormatContentHandler.class);

  private FixedFileFormat _fileFormat;
  private String _currentLine;
  private int _currentLineNumber;

  /**
   * Cached column map for _currentLine; null means it has not been computed since the text last
   * changed.
   */
  private Map _valueMap;

  public FixedFormatContentHandler() {
    super();
  }

  public FixedFormatContentHandler(FixedFileFormat fileFormat) {
    super();
    setFileFormat(fileFormat);
  }

  public FixedFileFormat getFileFormat() {
    return _fileFormat;
  }

  public String getCurrentLine() {
    return _currentLine;
  }

  public Map getValueMap() {
    // A null result from the format is not kept, so it is asked again on each call for a line no
    // line format matches.
    if (_valueMap == null) {
      _valueMap = getFileFormat().getValueMap(getCurrentLine());
    }
    return _valueMap;
  }

  public int getCurrentLineNumber() {
    return _currentLineNumber;
  }

  public void setFileFormat(FixedFileFormat fileFormat) {
    _fileFormat = fileFormat;
  }

  public void setCurrentLine(String currentLine) {
    _currentLine = currentLine;
    // Clearing the cache on every change keeps the map from describing the text as it stood before
    // the last append.
    _valueMap = null;
  }

  public void setCurrentLineNumber(int currentLineNumber) {
    _currentLineNumber = currentLineNumber;
  }

  public void startDocument() throws SAXException {
    setCurrentLineNumber(0);
  }

  public void endDocument() throws SAXException {
  }

  public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
    if ("line".equals(qName)) {
      // startDocument set the counter to 0, so the first line element is numbered 1.
      setCurrentLineNumber(getCurrentLineNumber() + 1);
      setCurrentLine("");
    }
  }

  public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
    if ("line".equals(qName)) {
      lineParsed();
    }
  }

  /**
   * Appends, as a parser may deliver a line's text in several calls; startElement empties the
   * current line for each "line" element.
   */
  public void characters(char[] ch, int start, int length) throws SAXException {
    setCurrentLine(getCurrentLine() + new String(ch, start, length));
  }

  public void lineParsed() {
    if (_log.isDebugEnabled()) {
      _log.debug("processing line " + getCurrentLineNumber());
      _log.debug("line contents: " + getCurrentLine());
    }
    // Computed once the whole text has been gathered, because characters may have delivered it in
    // several pieces.
    Map values = getValueMap();
    if (values != null) {
      if (_log.isDebugEnabled()) {
        _log.debug("found value map:" + values);
      }
      Iterator i = values.entrySet().iterator();
      while (i.hasNext()) {
        Map.Entry entry = (Map.Entry) i.next();
        if (_log.isDebugEnabled()) {
          _log.debug("key: " + entry.getKey() + "value: " + entry.getValue());
        }
      }
    }
    else if (_log.isDebugEnabled()) {
      _log.debug("no line handler found");
    }
  }

}
