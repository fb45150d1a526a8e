package de.zenvidex.xml.parser;

import java.io.BufferedReader;
import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class FixedFormatReader extends AbstractXMLReader {

  protected ContentHandler ch = null;

  public FixedFormatReader() {
  }

  /**
   * Wraps the input in one "file" element holding one "line" element per input line; readLine
   * strips the line terminators, and empty input yields a "file" element with no lines.
   */
  public void parseImplementation(BufferedReader br) throws IOException, SAXException {
      ch = getContentHandler();

      ch.startDocument();
      ch.startElement("","","file", noAttributes);

      String lineString = null;
      while ((lineString = br.readLine()) != null) {
        ch.startElement("","","line",null);
        ch.characters(lineString.toCharArray(), 0, lineString.length());
        ch.endElement("","","line");
      }

      ch.endElement("","","file");
      ch.endDocument();
    }
  }
