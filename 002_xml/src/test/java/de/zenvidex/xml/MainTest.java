/*
 * Runs the command-line program in the same JVM on small files in a temporary folder and captures
 * its standard output and error. Each test checks one job: -p pretty-prints, -x prints XPath
 * matches, -t applies a stylesheet, -v validates against the DTD, -s validates against a schema,
 * -f reads fixed-width data. Other tests cover HTML and CSV input and XML that is not well formed.
 * Errors are expected on standard error as a message, the offending source line and a caret. Usage
 * errors run in a child JVM because there the exit status is checked.
 */
package de.zenvidex.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs of the command-line program, run through Main.main on files written here.
 */
public class MainTest
{
  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  /**
   * Standard error text of the last run, which assertReported reads.
   */
  private String err;
  private String books;

  private String write( String name, String text ) throws IOException
  {
    File file = new File( dir.getRoot(), name );
    Files.write( file.toPath(), text.getBytes( "UTF-8" ) );
    return file.getPath();
  }

  /**
   * Both streams are swapped and restored in finally, so a throwing main does not leave later
   * tests printing into buffers; the error text is kept in err and the output is returned.
   */
  private String run( String... args ) throws Exception
  {
    PrintStream oldOut = System.out;
    PrintStream oldErr = System.err;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
    System.setOut( new PrintStream( out, true ) );
    System.setErr( new PrintStream( errBytes, true ) );
    try
    {
      Main.main( args );
    }
    finally
    {
      System.setOut( oldOut );
      System.setErr( oldErr );
    }
    err = errBytes.toString();
    return out.toString();
  }

  /** The error text ends with the source line and a caret under the column. */
  private void assertReported( String message, String sourceLine )
  {
    assertTrue( err, err.startsWith( "Message=" ) && err.contains( message ) );
    // (?s) lets .* cross lines; the text must end with the source line, a line of dashes and ^,
    // followed by nothing but whitespace.
    assertTrue( err, err.matches( "(?s).*\n" + sourceLine + "\n-*\\^\\s*" ) );
  }

  @Before
  public void writeBooks() throws IOException
  {
    // The DTD requires a title in each book and an id on each book; books.xml names it by a
    // relative system id, so both files must be in the same folder.
    write( "library.dtd", "<!ELEMENT library (book*)><!ELEMENT book (title)>"
      + "<!ATTLIST book id ID #REQUIRED><!ELEMENT title (#PCDATA)>" );
    books = write( "books.xml", "<!DOCTYPE library SYSTEM \"library.dtd\">\n<library><book id=\"b1\">"
      + "<title>Persuasion</title></book><book id=\"b2\"><title>Emma</title></book></library>" );
  }

  @Test
  public void prettyPrintIndents() throws Exception
  {
    assertEquals( "<library>\n  <book id=\"b1\">\n    <title>Persuasion</title>\n  </book>\n"
      + "  <book id=\"b2\">\n    <title>Emma</title>\n  </book>\n</library>",
      run( books, "-p" ).trim() );
  }

  @Test
  public void xPathPrintsEachSelectedNode() throws Exception
  {
    assertEquals( "<title>Emma</title>", run( books, "-x", "//book[@id='b2']/title" ).trim() );
    // An XPath that selects nothing prints nothing at all, not even a newline, so the output is
    // compared without trim.
    assertEquals( "", run( books, "-x", "//missing" ) );
  }

  @Test
  public void transformAppliesStylesheet() throws Exception
  {
    String xsl = write( "titles.xsl", "<xsl:stylesheet version=\"1.0\" "
      + "xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:output method=\"text\"/>"
      + "<xsl:template match=\"/\"><xsl:for-each select=\"//title\"><xsl:value-of select=\".\"/>"
      + "<xsl:text>,</xsl:text></xsl:for-each></xsl:template></xsl:stylesheet>" );
    // The stylesheet writes text, so the output is compared exactly, with the trailing comma and
    // no added newline.
    assertEquals( "Persuasion,Emma,", run( books, "-t", xsl ) );
  }

  @Test
  public void dtdViolationIsReported() throws Exception
  {
    // A valid file checked with -v prints nothing on either stream.
    assertEquals( "", run( books, "-v" ) + err );
    String bad = write( "bad.xml", "<!DOCTYPE library SYSTEM \"library.dtd\">\n"
      + "<library>\n  <book id=\"b1\"><author>X</author></book>\n</library>" );
    run( bad, "-v" );
    // author is not declared in the DTD; the report must quote the line containing it.
    assertReported( "\"author\" must be declared", "  <book id=\"b1\"><author>X</author></book>" );
  }

  @Test
  public void schemaViolationIsReported() throws Exception
  {
    String xsd = write( "shelf.xsd", "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
      + "<xs:element name=\"shelf\"><xs:complexType><xs:sequence>"
      + "<xs:element name=\"count\" type=\"xs:int\"/></xs:sequence></xs:complexType></xs:element>"
      + "</xs:schema>" );
    // count is typed xs:int, so many is rejected and quoted in the message.
    run( write( "shelf.xml", "<shelf>\n  <count>many</count>\n</shelf>" ), "-s", xsd );
    assertReported( "'many'", "  <count>many</count>" );
  }

  @Test
  public void notWellFormedIsReported() throws Exception
  {
    assertEquals( "", run( write( "broken.xml", "<a>\n  <b>text</c>\n</a>" ) ) );
    assertReported( "\"</b>\"", "  <b>text</c>" );
  }

  @Test
  public void htmlIsReadWithUpperCaseNames() throws Exception
  {
    String html = write( "page.htm", "<html><head><title>Hello</title></head><body><p>Hi</body></html>" );
    // NekoHTML upper-cases element names by default, so the XPath must use TITLE; the unclosed p
    // does not stop the parse.
    assertEquals( "<TITLE>Hello</TITLE>", run( html, "-x", "//TITLE" ).trim() );
  }

  @Test
  public void csvIsReadAsCsvLineValue() throws Exception
  {
    // The header is treated as data and becomes a line element like any other, and the quoted
    // semicolon stays inside Ber;lin.
    String out = run( write( "people.csv", "name;city\nAnna;\"Ber;lin\"\n" ), "-p" );
    assertTrue( out, out.matches( "(?s)<csv>\\s*<line>\\s*<value>name</value>\\s*<value>city</value>"
      + "\\s*</line>\\s*<line>\\s*<value>Anna</value>\\s*<value>Ber;lin</value>\\s*</line>\\s*</csv>\\s*" ) );
  }

  @Test
  public void fixedFormatGivesColumnAttributes() throws Exception
  {
    // start is a zero-based offset. D, Anna and six spaces fill offsets 0 to 10, so city is the
    // ten characters from offset 11, trailing spaces included.
    String format = write( "format.xml", "<file><lines><line><name>person</name><pattern>D.*</pattern>"
      + "<columns><column><name>city</name><start>11</start><length>10</length></column></columns>"
      + "</line></lines></file>" );
    String data = write( "people.txt", "DAnna      Berlin    \nXnot a person\n" );
    // A matching line gets one attribute per column, with the whole line as its text; a line that
    // matches no pattern is copied without attributes.
    assertEquals( "<file>\n  <line city=\"Berlin    \">DAnna      Berlin    </line>\n"
      + "  <line>Xnot a person</line>\n</file>", run( data, "-f", format, "-p" ).trim() );
  }

  @Test
  public void usageExitCodes() throws Exception
  {
    String java = System.getProperty( "java.home" ) + "/bin/java";
    String classPath = System.getProperty( "java.class.path" );
    // With no arguments the exit status is 1, and with -x but no expression it is 2; both print
    // the usage text first, which stderr is merged into.
    String[][] commands = {
      { java, "-cp", classPath, Main.class.getName() },
      { java, "-cp", classPath, Main.class.getName(), books, "-x" } };
    for ( int i = 0; i < commands.length; i++ )
    {
      Process process = new ProcessBuilder( commands[i] ).redirectErrorStream( true ).start();
      // The output is read to its end before waitFor, so the child cannot block on a full pipe.
      String out = new String( readAll( process ) );
      assertTrue( out, out.startsWith( "java -jar xmlapi.jar filename [options]" ) );
      assertEquals( i + 1, process.waitFor() );
    }
  }

  private static byte[] readAll( Process process ) throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    // Copies until end of stream, which comes when the child process closes its output on exit.
    for ( int n; ( n = process.getInputStream().read( buffer ) ) != -1; )
      bytes.write( buffer, 0, n );
    return bytes.toByteArray();
  }
}
