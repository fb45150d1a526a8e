/*
 * Builds a FixedFileFormat from an XML layout by binding the elements "file", "line" and "column"
 * to FixedFileFormat, FixedLineFormat and FixedLineColumn through a Betwixt BeanReader. The stream
 * overload only wraps its input in a reader and delegates.
 */
package de.zenvidex.xml.parser;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.betwixt.io.BeanReader;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

public class FixedFileFormatFactory {

    private static Log _log = LogFactory.getLog( FixedFileFormatFactory.class );
	
	public FixedFileFormatFactory() {}
	
	public static FixedFileFormat createFormat( Reader reader ) throws IntrospectionException, IOException, SAXException {
		BeanReader beanReader = new BeanReader();
		// external entities are not resolved
		try {
			beanReader.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			beanReader.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		}
		catch (ParserConfigurationException e) {
			// A parser that rejects either feature makes the call fail with a SAXException before
			// anything is parsed.
			throw new SAXException( e );
		}
		// Primitive properties such as a column's start and length are read from child elements,
		// not attributes.
		beanReader.getXMLIntrospector().setAttributesForPrimitives( false );
		beanReader.registerBeanClass( "file", FixedFileFormat.class);
		beanReader.registerBeanClass( "line", FixedLineFormat.class );
		beanReader.registerBeanClass( "column", FixedLineColumn.class );
		
		return (FixedFileFormat) beanReader.parse ( reader );
	}
	
	public static FixedFileFormat createFormat( InputStream inputStream ) throws IntrospectionException, IOException, SAXException {
		// Bytes are decoded with the platform's default charset.
		return createFormat( new InputStreamReader( inputStream ) );
	}

}
