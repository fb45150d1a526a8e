/*
 * Builds a FixedFileFormat from an XML description using a Commons Betwixt BeanReader. The file,
 * line and column elements are mapped to FixedFileFormat, FixedLineFormat and FixedLineColumn. The
 * stream overload wraps its input in a reader and then does the same work.
 */
package de.zenvidex.xml.parser;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.commons.betwixt.io.BeanReader;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

public class FixedFileFormatFactory {
 
  private static Log _log = LogFactory.getLog(FixedFileFormatFactory.class);
 
  public FixedFileFormatFactory() {
  }
  
  
  /*
   * Creates a "FixedFileFormat" object. 
   * The format will be read and parsed from the provided XML file
   */
  public static FixedFileFormat createFormat(Reader reader) throws IntrospectionException, IOException, SAXException
  {
    BeanReader beanReader = new BeanReader();
   
    // Primitive properties are read from child elements, not from attributes.
    beanReader.getXMLIntrospector().setAttributesForPrimitives(false);
   
    // Turns off Betwixt's id and idref matching between beans.
    beanReader.setMatchIDs(false);
   
    // Element names must be exactly file, line and column.
    beanReader.registerBeanClass("file",FixedFileFormat.class);
    beanReader.registerBeanClass("line",FixedLineFormat.class);
    beanReader.registerBeanClass("column",FixedLineColumn.class);
   
    // The cast holds only when the root element is file.
    return (FixedFileFormat)beanReader.parse(reader);
  }
  
  public static FixedFileFormat createFormat(InputStream stream) throws IntrospectionException, IOException, SAXException
  {
    // Decodes with the platform default charset and does not close the stream.
    return createFormat(new InputStreamReader(stream));
  }
  
}
