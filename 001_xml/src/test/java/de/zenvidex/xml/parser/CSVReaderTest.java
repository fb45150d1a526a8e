/*
 * Checks CSVReader driven by Parser in its two modes. Given a Transformer, the reader's events are
 * built into a DOM document of csv, line and value elements. Given a handler, the events go
 * straight to that handler and parse returns null. It also checks that asking for a feature that
 * was never set raises SAXNotRecognizedException.
 */
package de.zenvidex.xml.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import javax.xml.transform.TransformerFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.helpers.DefaultHandler;

public class CSVReaderTest {

  @Test
  public void transformerModeGivesCsvLineValueDocument() throws Exception {
    CSVReader reader = new CSVReader();
    reader.setSeparator(',');
    Parser parser = new Parser(reader, TransformerFactory.newInstance().newTransformer());
    // Only the configured ',' splits values: the quoted 'b,c' stays whole, and the second line has
    // no comma, so d;e is one value, the third overall (index 2).
    Document doc = parser.parse(new StringReader("a,'b,c'\nd;e\n"));
    assertEquals("csv", doc.getDocumentElement().getNodeName());
    assertEquals(2, doc.getElementsByTagName("line").getLength());
    assertEquals("b,c", doc.getElementsByTagName("value").item(1).getTextContent());
    assertEquals("d;e", doc.getElementsByTagName("value").item(2).getTextContent());
  }

  @Test(expected = SAXNotRecognizedException.class)
  public void featureNeverSetIsNotRecognized() throws Exception {
    new CSVReader().getFeature("http://xml.org/sax/features/namespaces");
  }

  @Test
  public void handlerModeSendsEventsAndReturnsNull() throws Exception {
    // Text is trimmed before it is recorded, so whitespace passed to characters does not affect
    // the comparison.
    final StringBuffer events = new StringBuffer();
    CSVReader reader = new CSVReader();
    reader.setSeparator('|');
    Parser parser = new Parser(reader, new DefaultHandler() {
      public void startElement(String uri, String local, String qName, Attributes atts) {
        events.append("<" + qName + ">");
      }

      public void characters(char[] ch, int start, int length) {
        events.append(new String(ch, start, length).trim());
      }
    });
    assertNull(parser.parse(new StringReader("a|b")));
    // Only start tags and text are recorded; csv, line and value open in that order, each value's
    // text following its start tag.
    assertEquals("<csv><line><value>a<value>b", events.toString());
  }
}
