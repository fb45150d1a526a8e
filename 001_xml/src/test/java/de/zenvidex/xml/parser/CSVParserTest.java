/*
 * Checks CSVParser's splitting of text into records and values: main's per-line printout, double
 * and single quotes, doubled quotes, an escape character, line breaks inside quotes and CRLF
 * endings. The parse helper shows the call order the parser needs: parse a reader, then loop on
 * nextLine and read valueCount values by index.
 */
package de.zenvidex.xml.parser;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSVParserTest {

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  /**
   * Collects every record as a list of strings, so a whole input can be checked with one
   * assertEquals.
   */
  private static List<List<String>> parse(CSVParser parser, String text) throws Exception {
    parser.parse(new StringReader(text));
    List<List<String>> lines = new ArrayList<List<String>>();
    while (parser.nextLine()) {
      List<String> values = new ArrayList<String>();
      for (int i = 0; i < parser.valueCount(); i++) {
        values.add(parser.getValue(i));
      }
      lines.add(values);
    }
    return lines;
  }

  private static List<String> line(String... values) {
    return Arrays.asList(values);
  }

  @Test
  public void mainPrintsLinesAndValues() throws Exception {
    File file = dir.newFile("a.csv");
    Files.write(file.toPath(), "a;b\nc\n".getBytes("UTF-8"));
    // System.out is swapped to capture main's output and restored in finally, so a failing call
    // does not leave later tests writing into the buffer.
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      CSVParser.main(new String[] {file.getPath()});
    } finally {
      System.setOut(old);
    }
    // Line separators are normalised to \n so the expectation holds on any platform; lines and
    // values are numbered from 1.
    assertEquals("Line 1\nValue 1 = a\nValue 2 = b\nLine 2\nValue 1 = c\n",
        out.toString().replace(System.lineSeparator(), "\n"));
  }

  @Test
  public void quotesAndSeparators() throws Exception {
    // With the default ';' separator, double or single quotes protect a separator (b;c, d;e). A
    // doubled quote inside quotes gives one quote (x"y). A quote inside an unquoted value stays
    // literal (ab"c), and so does an undoubled inner quote (p"q). A trailing separator gives an
    // empty last value.
    assertEquals(Arrays.asList(
        line("a", "b;c", "d;e"),
        line("x\"y", "ab\"c", "p\"q"),
        line("z", "")),
        parse(new CSVParser(), "a;\"b;c\";'d;e'\n\"x\"\"y\";ab\"c;\"p\"q\"\nz;\n"));
  }

  @Test
  public void escapeProtectsOnlyTheSeparator() throws Exception {
    CSVParser parser = new CSVParser(',');
    parser.setEscape('\\');
    // With ',' as separator and a backslash as escape, \, yields a literal comma, while a
    // backslash before any other character is kept as it is.
    assertEquals(Arrays.asList(line("x,y", "a\\b;c")), parse(parser, "x\\,y,a\\b;c"));
  }

  @Test
  public void lineBreakInsideQuotesStaysInTheValue() throws Exception {
    assertEquals(Arrays.asList(line("a\nb", "c"), line("d")), parse(new CSVParser(), "\"a\nb\";c\nd"));
  }

  @Test
  public void crLfEndsOneRecord() throws Exception {
    // \r\n counts as a single line end, so no empty record appears between a and c or after c.
    assertEquals(Arrays.asList(line("a", "b"), line("c")), parse(new CSVParser(), "a;\"b\"\r\nc\r\n"));
  }
}
