package de.zenvidex.xml.parser;

import de.zenvidex.xml.SimpleNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This format doesn't know anything about the data content itself!
 */
public class FixedFileFormat {
	
    private static Log _log = LogFactory.getLog( FixedFileFormat.class );

	private Collection _lines = new ArrayList();
	
	public FixedFileFormat() {}
	
	/**
	 * reads the layout that FixedFileFormatFactory reads: lines/line with name, pattern
	 * and columns/column with name, start and length; the node's own name is not used
	 */
	public FixedFileFormat( SimpleNode config ) {
		SimpleNode lines = config.get( "lines" );
		SimpleNode[] lineNodes = lines == null ? new SimpleNode[0] : lines.getAll( "line" );
		for (int i = 0; i < lineNodes.length; i++) {
			FixedLineFormat flf = new FixedLineFormat();
			flf.setName( lineNodes[i].get( "name" ).getValue() );
			try {
				flf.setPattern( lineNodes[i].get( "pattern" ).getValue() );
			}
			catch (Exception e) {
				throw new IllegalArgumentException( e );
			}
			SimpleNode columns = lineNodes[i].get( "columns" );
			SimpleNode[] columnNodes = columns == null ? new SimpleNode[0] : columns.getAll( "column" );
			for (int c = 0; c < columnNodes.length; c++) {
				FixedLineColumn flc = new FixedLineColumn();
				flc.setName( columnNodes[c].get( "name" ).getValue() );
				flc.setStart( Integer.parseInt( columnNodes[c].get( "start" ).getValue().trim() ) );
				flc.setLength( Integer.parseInt( columnNodes[c].get( "length" ).getValue().trim() ) );
				flf.addColumn( flc );
			}
			addLine( flf );
		}
	}
	
	/**
	 * list of FixedLineFormat
	 */
	public Collection getLines() {
		return _lines;
	}
	
	/**
	 * The first matching format wins, so the collection's order decides between overlapping
	 * formats. Returns null when none matches or the collection is empty.
	 */
	public FixedLineFormat getLineFormat( String line ) {
		for (Iterator i = getLines().iterator(); i.hasNext(); ) {
			FixedLineFormat flf = (FixedLineFormat)i.next();
			if (flf.matches( line )) { 
				return flf;
			}
		}
		return null;
	}
	
	/**
	 * returns for the given line a map with the values
	 * found in one line of an application specific file
	 */
	public Map getValueMap( String current ) {
		
		if (_log.isDebugEnabled()) _log.debug( "looking for line format for line:" +  current);
		FixedLineFormat flf = getLineFormat( current );
		if (_log.isDebugEnabled()) _log.debug( "found: " + flf );
		if (flf != null) {
			// The matched format is shared, so the returned column map reflects whichever line was
			// set last.
			flf.setCurrentLine( current );
			return flf.getColumnMap();
		}
		return null;
	}
	
	/**
	 * true when the first line of the file matches one of the line formats;
	 * only that line is read
	 */
	public boolean matches( File file ) throws IOException {
		BufferedReader reader = new BufferedReader( new FileReader( file ) );
		try {
			return firstLineMatches( reader );
		}
		finally {
			reader.close();
		}
	}
	
	/**
	 * true when the first line of the data matches one of the line formats;
	 * the name is not used by this format
	 */
	public boolean matches( CharSequence name, CharSequence data ) throws IOException {
		return firstLineMatches( new BufferedReader( new StringReader( data.toString() ) ) );
	}
	
	private boolean firstLineMatches( BufferedReader reader ) throws IOException {
		String first = reader.readLine();
		return first != null && getLineFormat( first ) != null;
	}
	
	public void setLines( Collection lines ) {
		this._lines = lines;
	}
	
	public void addLine( FixedLineFormat flf ) {
		// Sets the back-reference to this file before the format is added.
		flf.setFile( this );
		_lines.add( flf );
	}

}
