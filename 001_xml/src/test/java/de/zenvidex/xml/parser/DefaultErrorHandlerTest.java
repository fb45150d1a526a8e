/*
 * Checks DefaultErrorHandler, whose two boolean flags decide whether warnings and errors are
 * ignored and whose PrintStream gets one line for each reported problem. When nothing is ignored,
 * warning, error and fatalError each print the message, the URI and the position, then rethrow the
 * same exception. When both flags are true, warning and error print nothing and return normally,
 * while fatalError still throws.
 */
package de.zenvidex.xml.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.xml.sax.SAXParseException;

public class DefaultErrorHandlerTest {

  private final SAXParseException problem = new SAXParseException("bad", null, "x.xml", 3, 7);

  @Test
  public void printsAndRethrows() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DefaultErrorHandler handler = new DefaultErrorHandler(false, false, new PrintStream(out, true));
    // Each pass calls one method; reaching fail means the exception was swallowed, and the index
    // in the message tells which method did it.
    for (int i = 0; i < 3; i++) {
      try {
        if (i == 0) handler.warning(problem);
        if (i == 1) handler.error(problem);
        if (i == 2) handler.fatalError(problem);
        fail("not rethrown: " + i);
      } catch (SAXParseException ex) {
        assertEquals(problem, ex);
      }
    }
    String line = "Message=bad, URI=x.xml Column/Line=3/7" + System.lineSeparator();
    assertEquals(line + line + line, out.toString());
  }

  @Test
  public void ignoredProblemsPassSilentlyButFatalThrows() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DefaultErrorHandler handler = new DefaultErrorHandler(true, true, new PrintStream(out, true));
    handler.warning(problem);
    handler.error(problem);
    assertEquals("", out.toString());
    try {
      handler.fatalError(problem);
      fail();
    } catch (SAXParseException ex) {
      assertEquals(problem, ex);
    }
  }
}
