/*
 * Checks FixedFileFormats, a set of fixed-width formats that chooses one by looking at the data,
 * and its parsing into a DOM document. Formats are added either as a parsed document whose root
 * holds several file formats or as a FixedFileFormat made by the factory. Data is passed as a
 * string buffer or a reader, together with a Transformer.
 */
package de.zenvidex.xml.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FixedFileFormatsTest
{
  static String format( String tag, String line, String pattern )
  {
    // Builds one line type whose single column, id, covers offsets 1 to 3. The root tag is a
    // parameter, so the same text serves as a File inside Files or as a standalone format.
    return "<" + tag + "><lines><line><name>" + line + "</name><pattern>" + pattern + "</pattern><columns>"
      + "<column><name>id</name><start>1</start><length>3</length></column>"
      + "</columns></line></lines></" + tag + ">";
  }

  static Document parse( String xml ) throws Exception
  {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder()
      .parse( new ByteArrayInputStream( xml.getBytes( "UTF-8" ) ) );
  }

  @Test
  public void filesNodePicksFormatByData() throws Exception
  {
    FixedFileFormats formats = new FixedFileFormats();
    formats.add( parse( "<Files>" + format( "File", "a", "A.*" ) + format( "File", "b", "B.*" ) + "</Files>" ) );
    // For data beginning with B12, the format whose line pattern is B.* is chosen.
    assertEquals( "b", ( (FixedLineFormat) formats.getFormat( "x", "B12\nA1" ).getLines().iterator().next() ).getName() );
    // No pattern matches C1: getReader answers null, while parse throws NoSuchFormatException.
    assertNull( formats.getReader( "x", "C1" ) );
    try
    {
      formats.parse( "x", new StringBuffer( "C1" ), TransformerFactory.newInstance().newTransformer() );
      fail();
    }
    catch ( NoSuchFormatException expected )
    {
    }
  }

  @Test
  public void addedFormatParsesReaderIntoDocument() throws Exception
  {
    FixedFileFormat format = FixedFileFormatFactory.createFormat( new StringReader( format( "file", "a", "A.*" ) ) );
    Map expected = new HashMap();
    expected.put( "id", "12" );
    // The column runs past the end of the three-character A12, so id gets the two characters that
    // exist.
    assertEquals( expected, format.getValueMap( "A12" ) );

    FixedFileFormats formats = new FixedFileFormats();
    formats.add( format );
    StringReader data = new StringReader( "A123x\nZ\n" );
    // A123x matches A.* and gives id 123, while Z matches no pattern, so its line element has no
    // attributes.
    Document doc = formats.parse( "x", data, TransformerFactory.newInstance().newTransformer() );
    Element first = (Element) doc.getElementsByTagName( "line" ).item( 0 );
    assertEquals( "123", first.getAttribute( "id" ) );
    assertEquals( "A123x", first.getTextContent() );
    assertEquals( 0, ( (Element) doc.getElementsByTagName( "line" ).item( 1 ) ).getAttributes().getLength() );
    try
    {
      // Reading afterwards must fail, which shows that parse closes the reader it was given.
      data.read();
      fail( "reader not closed" );
    }
    catch ( IOException expectedClosed )
    {
    }
  }
}
