/*
 * Checks the text SyntaxError builds for a SAX parse problem. It shows the message line, then the
 * source line the exception points to, then a caret under its column. The source is read from a
 * file or from a BufferedReader, which is first rewound to its mark.
 */
package de.zenvidex.xml.parser;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXParseException;

public class SyntaxErrorTest {

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  private static final String SOURCE = "<a>\n  <b>\n</a>\n";
  private static final String TEXT = "Message=bad, URI=x.xml Column/Line=2/4\n  <b>\n---^";

  @Test
  public void fromFileShowsSourceLineAndCaret() throws Exception {
    File file = dir.newFile("x.xml");
    Files.write(file.toPath(), SOURCE.getBytes("UTF-8"));
    assertEquals(TEXT, new SyntaxError(file, new SAXParseException("bad", null, "x.xml", 2, 4)).toString());
  }

  @Test
  public void fromReaderRewindsToItsMark() throws Exception {
    BufferedReader reader = new BufferedReader(new StringReader(SOURCE));
    // One line is read after the mark, so the expected text shows that SyntaxError counts lines
    // from the mark, not from the reader's current position.
    reader.mark(100);
    reader.readLine();
    assertEquals(TEXT, new SyntaxError(reader, new SAXParseException("bad", null, "x.xml", 2, 4)).toString());
  }

  @Test
  public void withoutLineSaysNoLocation() {
    // With no reader and no location, the line and column show as -1, and a fixed notice replaces
    // the source line and caret.
    assertEquals("Message=bad, URI=null Column/Line=-1/-1\nNo error location available",
        new SyntaxError((BufferedReader) null, new SAXParseException("bad", null)).toString());
  }
}
