package de.zenvidex.xml.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class FixedFormatReader extends AbstractXMLReader {

  protected ContentHandler ch = null;
  protected FixedFileFormat fileFormat = null;

  public FixedFormatReader() {
  }

  public FixedFormatReader(FixedFileFormat fileFormat) {
    this.fileFormat = fileFormat;
  }

  /**
   * Wraps the input in one "file" element holding one "line" element per input line; readLine
   * strips the line terminators, and empty input yields a "file" element with no lines. With a
   * format, each "line" element gets one attribute per column of the line format that matches it.
   */
  public void parseImplementation(BufferedReader br) throws IOException, SAXException {
      ch = getContentHandler();

      ch.startDocument();
      ch.startElement("","","file", noAttributes);

      String lineString = null;
      while ((lineString = br.readLine()) != null) {
        AttributesImpl columns = new AttributesImpl();
        Map values = fileFormat == null ? null : fileFormat.getValueMap(lineString);
        if (values != null) {
          Iterator i = values.entrySet().iterator();
          while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            String name = (String) entry.getKey();
            columns.addAttribute("", name, name, "CDATA", (String) entry.getValue());
          }
        }
        ch.startElement("","","line",columns);
        ch.characters(lineString.toCharArray(), 0, lineString.length());
        ch.endElement("","","line");
      }

      ch.endElement("","","file");
      ch.endDocument();
    }
  }
