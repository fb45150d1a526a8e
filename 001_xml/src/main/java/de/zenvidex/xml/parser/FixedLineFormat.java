package de.zenvidex.xml.parser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Wrapper for one line of a fixed file format.
 */
public class FixedLineFormat
{
  private static Log _log = LogFactory.getLog(FixedLineFormat.class);

  //The file this line belongs to
  private FixedFileFormat _file;
  //The pattern to parse this line from
  private String _pattern;
  //The pattern compiled as regular expression
  private Pattern _regex;
  //The name of the line format
  private String _name;
  //List of columns
  private ArrayList _columns = new ArrayList();
  //Mapping of column names to column objects
  private HashMap _columnMap = new HashMap();

  //The line currently being parsed
  private String _currentLine;

  public FixedLineFormat()
  {
    super();
  }

  public String getPattern()
  {
    return _pattern;
  }

  public String getName()
  {
    return _name;
  }

  public FixedFileFormat getFile()
  {
    return _file;
  }

  public String getCurrentLine() {
    return _currentLine;
  }

  public Collection getColumns()
  {
    return _columns;
  }

  /**
   * Rebuilt after setCurrentLine, setColumns or addColumn cleared it, mapping each column name to
   * its value for the current line; with duplicate names the later column wins.
   */
  public Map getColumnMap() {
    if (_columnMap == null) {
      _columnMap = new HashMap();
      Iterator i = _columns.iterator();
      while (i.hasNext()) {
        FixedLineColumn flc = (FixedLineColumn) i.next();
        _columnMap.put(flc.getName(), flc.getValue());
      }
    }
    return _columnMap;
  }

  /**
   * A PatternSyntaxException is logged and then rethrown to the caller.
   */
  public void setPattern(String pattern) throws Exception
  {
    _pattern = pattern;
    try {
      _regex = Pattern.compile(pattern);
    }
    catch (PatternSyntaxException ex) {
      _log.error("exception occured while compiling regex", ex);
      throw ex;
    }
  }

  public void setName(String name)
  {
    _name = name;
  }

  /**
   * Clearing the map makes getColumnMap recompute the values for this line.
   */
  public void setCurrentLine(String currentLine) {
    _currentLine = currentLine;
    _columnMap = null;
  }

  /**
   * Replaces all columns, and null leaves none; each column goes through addColumn so its back
   * reference points to this line.
   */
  public void setColumns(Collection columns) {
    _columns.clear();
    _columnMap = null;
    if (columns != null) {
      _columns.ensureCapacity(columns.size());
      Iterator i = columns.iterator();
      while (i.hasNext()) {
        addColumn((FixedLineColumn) i.next());
      }
    }
  }

  /**
   * Matcher.matches needs the whole line to match, not just a part of it, and setPattern must have
   * been called first.
   */
  public boolean matches(String line) {
    _log.debug("testing match of \"" + line + "\" to pattern: " + _pattern + " result: " + _regex.matcher(line).matches());
    return _regex.matcher(line).matches();
  }

  /**
   * After this the column reads its value from this format's current line.
   */
  public void addColumn(FixedLineColumn flc)
  {
    _log.debug("adding column: " + flc);
    flc.setLine(this);
    _columns.add(flc);
    // reset, so the map is rebuilt lazily with this column's value for the current line
    _columnMap = null;
  }

  void setFile(FixedFileFormat file)
  {
    _file = file;
  }
}
