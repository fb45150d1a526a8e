package de.zenvidex.xml.parser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * simple implementation of the <code>org.xml.sax.ContentHandler</code> interface
 * which holds a reference to a <code>FixedFileFormat</code> and tries to match
 * for each read 'line' in the xml source a line format and then calls
 * a method 'handle{Name}' which can be implemented in a derived class
 */
public class FixedFormatContentHandler extends DefaultHandler {
    
    private static Log _log = LogFactory.getLog( FixedFormatContentHandler.class );

	private static Object[] _emptyParamList = new Object[0];
	private static Class[] _emptyParamDeclaration = new Class[0];
	private FixedFileFormat _fileFormat;
	private String _currentLine;
	private int _currentLineNumber;
	private Map _valueMap;
	private HashMap _methodMap = new HashMap();
	
	public FixedFormatContentHandler( FixedFileFormat fileFormat ) {
		super();
		setFileFormat( fileFormat );
	}

	public FixedFileFormat getFileFormat () {
		return _fileFormat;
	}
	
	public String getCurrentLine () {
		return _currentLine;
	}
	
	public Map getValueMap() {
	    // Computed at most once per line and cleared by setCurrentLine. It is null when no format
	    // matches.
	    if (_valueMap == null) {
			_valueMap = getFileFormat().getValueMap( getCurrentLine() );
	    }
	    return _valueMap;
	}
	
	public int getCurrentLineNumber () {
		return _currentLineNumber;
	}
	
	public void setFileFormat (FixedFileFormat fileFormat) {
		this._fileFormat = fileFormat;
	}
	
	public void setCurrentLine (String currentLine) {
		this._currentLine = currentLine;
		_valueMap = null; // force reload line
	}
	
	public void setCurrentLineNumber(int currentLineNumber) {
		this._currentLineNumber = currentLineNumber;
	}
	
	public void startDocument() throws SAXException {
		setCurrentLineNumber( 0 );
	}
	
	public void endDocument() throws SAXException {}
	
	public void startElement (String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if ("line".equals( qName )) {
			// The counter is reset to 0 at document start, so the first "line" element is number
			// 1. Only the exact qualified name "line" counts.
			setCurrentLineNumber( getCurrentLineNumber() + 1 );
			setCurrentLine( "" );
		}
	}
	
	public void endElement (String namespaceURI, String localName, String qName) throws SAXException {
		if ("line".equals( qName )) {
			lineParsed();
		}
	}
	
	public void characters (char[] ch, int start, int length) throws SAXException {
		// A parser may deliver a line's text in several calls, so they are joined.
		setCurrentLine( getCurrentLine() + new String( ch, start, length ) );
	}
	
	/**
     * called everytime, when a line has been parsed
     */
	public void lineParsed() {

		_log.trace( "lineParsed: enter" );
		FixedLineFormat flf = getFileFormat().getLineFormat( getCurrentLine() );
		// Lines with no matching format go to unhandledLine, which subclasses may override.
		if (flf == null) {
			unhandledLine();
			_log.debug( "skipping line, nothing known: " + getCurrentLine() );
			return;
		}
		// A matched format without a handler method is skipped without error.
		Method m = getProcessingMethod( flf.getName() );
		if (m != null) {
			try {
				m.invoke( this, _emptyParamList );
			}
			catch (InvocationTargetException e) {
				Throwable t = e.getTargetException();
				_log.error( "Exception occured while handling line " + flf.getName() + " at line number: " + getCurrentLineNumber(), t );
				// Exceptions thrown by the handler are rewrapped directly. Errors keep the
				// InvocationTargetException as their cause.
				if (t instanceof Exception) {
					throw new RuntimeException( (Exception)t );
				}
				else {
					throw new RuntimeException( e );
				}
			}
			catch (IllegalAccessException e) {
				_log.error( "almost impossible exception: ", e );
				throw new RuntimeException( e );
			}
			catch (IllegalArgumentException e) {
				_log.error( "almost impossible exception: ", e );
				throw new RuntimeException( e );
			}
		}
		_log.trace( "lineParsed: exit" );
	}

	protected void unhandledLine () {
	    _log.debug( "skipping line, nothing known: " + getCurrentLine() );
	}

	/**
     * returns a method implemented in the derived class taking
     * no parameters with the name handle{NN} where NN is replaced
     * with the name attribute of the line format
     */
	Method getProcessingMethod( String lineType ) {
		// Only methods that were found are cached, so a line type without a handler is looked up
		// again on every line.
		Method m = (Method)_methodMap.get( lineType );
		if (m == null) {
			StringBuffer sb = new StringBuffer( "handle" );
			sb.append( lineType );
			// Index 6 is the first character after "handle", so "address" gives "handleAddress".
			// The lineType must not be empty.
			sb.setCharAt( 6, Character.toUpperCase( sb.charAt( 6 ) ) ); 
			String cmd = sb.toString();
			try {
				// getDeclaredMethod searches only the runtime class, so a handler must be declared
				// in the concrete subclass and be accessible from here. Inherited handlers are not
				// found.
				m = getClass().getDeclaredMethod( cmd, _emptyParamDeclaration );
				_methodMap.put( lineType, m );
			}
			catch (NoSuchMethodException e) {
			    _log.debug( "could not find handler method for: " + lineType + " at line" + getCurrentLineNumber() );
			}
		}
		return m;
	}

}
