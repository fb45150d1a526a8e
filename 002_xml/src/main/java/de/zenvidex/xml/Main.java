package de.zenvidex.xml;

import de.zenvidex.xml.parser.DefaultErrorHandler;
import de.zenvidex.xml.parser.Parser;
import de.zenvidex.xml.parser.SyntaxError;

import java.io.File;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;

import org.apache.xpath.objects.XObject;
import org.cyberneko.html.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

/**
 * Command-line front end. The first argument is always the input file, and the options follow it.
 */
public class Main
{
  public static void main( String[] args ) throws Exception
  {
    // A missing input file exits with status 1. A missing option value exits with status 2.
    if ( args.length == 0 )
    {
      usage();
      System.exit( 1 );
    }

    Hashtable parameters = new Hashtable();

    try
    {
      // The scan starts at index 0, so the input file name is matched against the option names
      // too.
      for ( int i = 0; i < args.length; i++ )
      {
        // Flags store themselves as their value, so a non-null lookup means the flag was given.
        if ( args[i].equals( "-p" ) || args[i].equals( "-v" ) )
          parameters.put( args[i], args[i] );

        if ( args[i].equals( "-s" )
          || args[i].equals( "-t" )
          || args[i].equals( "-x" )
          || args[i].equals( "-f" ) )
        {
          // When a value option is the last argument, this index overruns and falls into the usage
          // handler below.
          parameters.put( args[i], args[i + 1] );
          i++;
        }
      }
    }
    catch ( ArrayIndexOutOfBoundsException ex )
    {
      usage();
      System.exit( 2 );
    }

    File inputFile = new File( args[0] );

    try
    {
      // create XML processing factories
      DocumentBuilderFactory parserFactory = XMLAPI.newParserFactory();
      TransformerFactory transformerFactory = XMLAPI.newTransformerFactory();
      Transformer nullTransformer = XMLAPI.newTransformer( transformerFactory );

      if ( parameters.get( "-v" ) != null )
      {
        // turn on validation
        parserFactory.setAttribute(
          "http://xml.org/sax/features/validation",
          new Boolean( true ) );
      }

      String schemaFile = (String) parameters.get( "-s" );
      if ( schemaFile != null )
      {
        // load validation schema
        XMLAPI.setSchema( parserFactory, new File( schemaFile ) );
      }

      // the parser is made after validation and schema are set on the factory
      DocumentBuilder parser = XMLAPI.newParser( parserFactory );
      parser.setErrorHandler( new DefaultErrorHandler( false, false, null ) );

      Document xml = null;

      // A format definition takes precedence over detection by file extension.
      if ( parameters.get( "-f" ) != null )
      {
        // custom fixed sized format processing

        // read the format spec using a normal XML parser
        Document format = parser.parse(
          new File( (String) parameters.get( "-f" ) ) );

        // convert the fixed sized file and return the xml as DOM
        xml = XMLAPI.parseFixedFormat( inputFile, format, nullTransformer );
      }
      else
      {
        // default parsing
        if ( args[0].toLowerCase().endsWith( ".html" )
          || args[0].toLowerCase().endsWith( ".htm" ) )
        {
          DOMParser htmlParser = XMLAPI.newHTMLParser();
          // parse the HTML file
          xml = XMLAPI.parseHTML( htmlParser, inputFile );
        }
        else if ( args[0].toLowerCase().endsWith( ".csv" ) )
        {
          Parser csvParser = XMLAPI.newCSVParser( nullTransformer );
          // parse the CSV file
          xml = XMLAPI.parseCSV( csvParser, inputFile );
        }
        else
        {
          // simply parse the document
          xml = parser.parse( inputFile );
        }
      }

      // Outputs appear on standard output in a fixed order: the pretty print, then the XPath
      // results, then the transformation.
      if ( parameters.get( "-p" ) != null )
      {
        // pretty print document
        XMLAPI.print( xml, new OutputStreamWriter( System.out ) );
      }

      String xPath = (String) parameters.get( "-x" );
      if ( xPath != null )
      {
        // xpath expression, evaluated against the current xml document
        XObject result = XMLAPI.xPath( xml, xPath );

        // Each matching node is printed on its own. A node set that is empty prints nothing.
        NodeList nodeList = result.nodelist();
        for ( int i = 0; i < nodeList.getLength(); i++ )
          XMLAPI.print(
            nodeList.item( i ),
            new OutputStreamWriter( System.out ) );
      }

      String xslFile = (String) parameters.get( "-t" );
      if ( xslFile != null )
      {
        // parse the XSL document
        Node xsl = parser.parse( new File( xslFile ) );

        // .. and apply transformation to current xml document
        Transformer transformer = XMLAPI.newTransformer(
          transformerFactory,
          xsl );

        // print the transformed xml content
        XMLAPI.transform(
          transformer,
          xml,
          new OutputStreamWriter( System.out ) );
      }
    }
    catch ( SAXParseException ex )
    {
      // Only parse errors are reported here. Other exceptions propagate out of main. The source
      // line comes from the file that failed, which may be the format, XSL or schema file.
      String failed = ex.getSystemId();
      System.err.println( new SyntaxError(
        failed != null && failed.startsWith( "file:" ) ? new File( new URI( failed ) ) : inputFile,
        ex ) );
    }
  }

  public static void usage()
  {
    System.out.println( "java -jar xmlapi.jar filename [options]" );
    System.out.println( "" );
    System.out.println( "parse the file and optionally perform other tasks" );
    System.out.println( "" );
    System.out.println( "options:" );
    System.out.println( "-s <filename> \t\t apply schema file" );
    System.out.println( "-x <expression>\t\t evaluate XPath expression" );
    System.out.println( "-t <filename> \t\t transform xml using xsl file" );
    System.out.println( "-v            \t\t turn validation on" );
    System.out.println( "-p            \t\t pretty print xml" );
    System.out.println( "-f <filename> \t\t load a fixed file format definition" );
  }
}
