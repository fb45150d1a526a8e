/*
 * Checks fixed-width line formats from start to finish. FixedFileFormatFactory reads a format
 * document of line types, regex patterns and columns. That format then cuts raw lines into
 * name-to-value maps, either directly or inside FixedFormatContentHandler. The handler is fed
 * either from FixedFormatReader through Parser or from a SAX parser reading XML. Only a line that
 * matches a line type's pattern gets a map.
 */
package de.zenvidex.xml.parser;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * 001's fixed-format classes: FixedFileFormatFactory, and FixedFormatContentHandler through Parser
 * and FixedFormatReader.
 */
public class FixedFormatTest {

  /**
   * start is a zero-based offset: name covers offsets 1 to 4 and city offsets 5 to 14, and a line
   * must match D.* to use this layout.
   */
  static final String FORMAT = "<file><lines><line><name>person</name><pattern>D.*</pattern><columns>"
      + "<column><name>name</name><start>1</start><length>4</length></column>"
      + "<column><name>city</name><start>5</start><length>10</length></column>"
      + "</columns></line></lines></file>";

  private static Map<String, String> values(String name, String city) {
    Map<String, String> map = new HashMap<String, String>();
    map.put("name", name);
    map.put("city", city);
    return map;
  }

  @Test
  public void factoryReadsFormatFromReaderAndStream() throws Exception {
    FixedFileFormat fromReader = FixedFileFormatFactory.createFormat(new StringReader(FORMAT));
    FixedFileFormat fromStream = FixedFileFormatFactory.createFormat(new ByteArrayInputStream(FORMAT.getBytes("UTF-8")));
    // A short line gives whatever part of a column exists. City becomes Ber in the 8-character
    // DAnnaBer, and in DBob city starts past the end, giving an empty string.
    assertEquals(values("Anna", "Ber"), fromReader.getValueMap("DAnnaBer"));
    assertEquals(values("Bob", ""), fromStream.getValueMap("DBob"));
    // A line that matches no pattern gives null rather than an empty map.
    assertEquals(null, fromStream.getValueMap("Xnobody"));
  }

  @Test
  public void contentHandlerGetsValueMapOfEachLine() throws Exception {
    FixedFileFormat format = FixedFileFormatFactory.createFormat(new StringReader(FORMAT));
    final List<Object> maps = new ArrayList<Object>();
    FixedFormatContentHandler handler = new FixedFormatContentHandler(format) {
      public void lineParsed() {
        super.lineParsed();
        // The line number and map are recorded after the superclass call, so each entry reflects
        // the line just parsed.
        maps.add(getCurrentLineNumber() + " " + getValueMap());
      }
    };
    new Parser(new FixedFormatReader(format), handler).parse(new StringReader("DAnnaBerlin\nXnone\n"));
    // Lines are numbered from 1, and the second line, which does not match, records a null map.
    assertEquals("[1 " + values("Anna", "Berlin") + ", 2 null]", maps.toString());

    // an XML parser delivers the text around an entity reference in several calls
    maps.clear();
    // The expected &Ber shows that the text pieces are joined before columns are cut, and the line
    // count starts at 1 again for this new parse.
    SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader("<file><line>DAnna&amp;Ber</line></file>")), handler);
    assertEquals("[1 " + values("Anna", "&Ber") + "]", maps.toString());
  }
}
