/*
 * Holds an ordered list of line formats and turns a text line into a column map using the first
 * format that matches it. getValueMap first stores the line in that format with setCurrentLine and
 * then reads its column map, so the format keeps the last line it was given.
 */
package de.zenvidex.xml.parser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FixedFileFormat {
 
  private static Log _log = LogFactory.getLog(FixedFileFormat.class);
 
  public FixedFileFormat() {
  }

  /**
   * Starts as an empty ArrayList; setLines may replace it with any collection.
   */
  private Collection _lines = new ArrayList();
  
  
  public Collection getLines()
  {
   return _lines;
  }
  
  
  /*
   * returns the first line format matching the given line, or null
   */
  public FixedLineFormat getLineFormat(String line) {

    Iterator lines = getLines().iterator();
    while (lines.hasNext()) {
      FixedLineFormat flf = (FixedLineFormat)lines.next();
      if (_log.isDebugEnabled()) _log.debug("checking line format: "+flf);
      if (flf.matches(line)) {
        if (_log.isDebugEnabled()) _log.debug("it matches.");
        return flf;
      }
    }
    return null;
  }
  
  /**
   * Returns null when no format matches the line.
   */
  public Map getValueMap(String current) {
    if (_log.isDebugEnabled()) _log.debug("looking for line format for line:"+current);
    FixedLineFormat lf = getLineFormat(current);
    if (_log.isDebugEnabled()) _log.debug("found: "+lf);
    if (lf != null) {
      lf.setCurrentLine(current);
      return lf.getColumnMap();
    } else {
      return null;
    }
  }
  
  /**
   * Unlike addLine, this does not call setFile on the given formats.
   */
  public void setLines(Collection lines)
  {
   _lines = lines;
  }

  /**
   * Sets the back-reference to this file before storing the format.
   */
  public void addLine(FixedLineFormat flf) {
    flf.setFile(this);
    _lines.add(flf);
  }
  
}
