/*
 * Turns CSV input into SAX events, as if the data were an XML document. The root element is csv,
 * each record becomes a line element and each cell a value element, with a line break and tabs as
 * indentation. Tokenizing is delegated to a CSVParser, which the setters configure before parse.
 * Input "a;b" produces a csv element holding one line element with two value elements, a and b.
 */
package de.zenvidex.xml.parser;

import java.io.BufferedReader;
import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * this class can be used as a SAX Reader with handlers
 * to process CSV input.
 */
public class CSVReader extends AbstractXMLReader {


  private ContentHandler ch = null;
  private CSVParser csvParser = new CSVParser();

  public CSVReader() {
  }

  public CSVParser getCSVParser() {
  	return csvParser;
  }

  public void setSeparator(int separator) {
    csvParser.setSeparator(separator);
  }

  public void setQuotes(String quoteSymbols) {
    csvParser.setQuotes(quoteSymbols);
  }

  public void setLineBreaks(String lineBreakSymbols) {
    csvParser.setLineBreaks(lineBreakSymbols);
  }

  public void setEscape(int escapeSymbol) {
    csvParser.setEscape(escapeSymbol);
  }


  public void parseImplementation(BufferedReader br) throws IOException, SAXException {

    // Read again on every parse, so a handler set after construction is used; it must be set
    // before parse.
    ch = getContentHandler();

    // Resets the parser onto the new reader, dropping values from any earlier parse.
    csvParser.parse(br);

    ch.startDocument();

    ch.startElement("", "", "csv", noAttributes);

    while (csvParser.nextLine()) {
      ch.characters(lineBreak, 0, 1);
      ch.characters(tab, 0, 1);
      ch.startElement("", "", "line", noAttributes);
      for (int i=0; i<csvParser.valueCount(); i++) {
        ch.characters(lineBreak, 0, 1);
        ch.characters(tab, 0, 1);
      	ch.characters(tab, 0, 1);
      	String element = csvParser.getValue(i);
        ch.startElement("", "", "value", noAttributes);
        // Each cell is sent as a single characters call, with no splitting.
        ch.characters(element.toCharArray(), 0, element.length());
        ch.endElement("", "", "value");
      }
      ch.characters(lineBreak, 0, 1);
      ch.characters(tab, 0, 1);
      ch.endElement("", "", "line");
    }
    ch.characters(lineBreak, 0, 1);
    ch.endElement("", "", "csv");

    ch.endDocument();
  }
}
