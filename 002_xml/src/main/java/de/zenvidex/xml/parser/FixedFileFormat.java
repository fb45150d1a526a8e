package de.zenvidex.xml.parser;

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
	
	public void setLines( Collection lines ) {
		this._lines = lines;
	}
	
	public void addLine( FixedLineFormat ffl ) {
		// Sets the back-reference to this file before the format is added.
		ffl.setFile( this );
		_lines.add( ffl );
	}

}
