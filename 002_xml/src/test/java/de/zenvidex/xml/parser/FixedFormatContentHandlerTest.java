/*
 * Checks how FixedFormatContentHandler hands each parsed line to a method. It calls handle
 * followed by the matching line type's name, as handleItem and handleBroken show, and calls
 * unhandledLine for lines that match no type. The handler is fed by FixedFileFormats.parse from a
 * file or a string buffer, or by a SAX parser over XML after setFileFormat.
 */
package de.zenvidex.xml.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

public class FixedFormatContentHandlerTest
{
  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  static class Handler extends FixedFormatContentHandler
  {
    StringBuffer seen = new StringBuffer();

    Handler()
    {
      // No format is given here; in the XML case setFileFormat supplies it before the parse.
      super( null );
    }

    /**
     * Takes no arguments; the line number and values are read from the handler's current state.
     */
    void handleItem()
    {
      seen.append( getCurrentLineNumber() + ":" + getValueMap().get( "id" ) + " " );
    }

    void handleBroken()
    {
      throw new IllegalStateException( "broken line" );
    }

    protected void unhandledLine()
    {
      seen.append( getCurrentLineNumber() + ":? " );
    }
  }

  private FixedFileFormats formats() throws Exception
  {
    FixedFileFormats formats = new FixedFileFormats();
    formats.add( FixedFileFormatsTest.parse( "<Files>" + FixedFileFormatsTest.format( "File", "item", "I.*" )
      + FixedFileFormatsTest.format( "File", "broken", "B.*" ) + "</Files>" ) );
    return formats;
  }

  @Test
  public void callsHandlerOfEachMatchingLine() throws Exception
  {
    File file = dir.newFile( "items.txt" );
    Files.write( file.toPath(), "I12\nX\nI345\n".getBytes( "UTF-8" ) );
    Handler handler = new Handler();
    formats().parse( file, handler );
    // Every line is counted, including the unmatched one, so the third line is numbered 3.
    assertEquals( "1:12 2:? 3:345 ", handler.seen.toString() );

    // an XML parser delivers the text around an entity reference in several calls
    handler = new Handler();
    // getFormat chooses the format from the sample I1, which matches the item line type.
    handler.setFileFormat( formats().getFormat( "x", "I1" ) );
    SAXParserFactory.newInstance().newSAXParser().parse(
      new InputSource( new StringReader( "<file><line>I1&amp;2</line></file>" ) ), handler );
    assertEquals( "1:1&2 ", handler.seen.toString() );
  }

  @Test
  public void handlerExceptionComesOutAsRuntimeException() throws Exception
  {
    try
    {
      // An exception thrown by a line method comes out as a RuntimeException whose cause is the
      // original.
      formats().parse( "x", new StringBuffer( "B1\n" ), new Handler() );
      fail();
    }
    catch ( RuntimeException ex )
    {
      assertEquals( "broken line", ex.getCause().getMessage() );
    }
  }
}
