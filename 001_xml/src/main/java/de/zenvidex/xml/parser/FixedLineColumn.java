/*
 * One named column of a fixed-width line, given by a start offset and a length. It reads its value
 * from the current line of the FixedLineFormat it is attached to through setLine.
 */
package de.zenvidex.xml.parser;

public class FixedLineColumn
{

    private static final String EMPTY_STRING = "";

//The line this column belongs to
 private FixedLineFormat _line;
 //The name of the column
 private String _name;
 //The start of the column in the line
 private int _start;
 //The length of the columns data
 private int _length;

 public FixedLineColumn() {
   super();
 }

 public FixedLineFormat getLine()
 {
   return _line;
 }

 public String getName()
 {
   return _name;
 }

 public int getStart()
 {
   return _start;
 }

 public int getLength()
 {
   return _length;
 }

 /**
  * Clips to the line's end. For "ABCDEF" with start 4 and length 5, 9 exceeds 6, so it returns
  * "EF". Start 6 gives "" and start 7 gives "". A column with no line also gives "".
  */
 public String getValue() {
   if (getLine() == null) {
     return EMPTY_STRING;
   }
   String toParse = getLine().getCurrentLine();
   int length = toParse.length();
   if (getStart() > length) {
     return EMPTY_STRING;
   }
   if (getStart() + getLength() > length) {
     return toParse.substring(getStart());
   }
   else {
     return toParse.substring(getStart(), getStart() + getLength());
   }
 }

 public void setName(String name)
 {
   _name = name;
 }

 public void setStart(int start)
 {
   _start = start;
 }

 public void setLength(int length)
 {
   _length = length;
 }

 public String toString() {
   return new StringBuffer()
       .append(getName())
       .append("[")
       .append(getStart())
       .append("/")
       .append(getLength())
       .append("] :\"")
       .append(getValue())
       .append("\"")
       .toString();
 }

 /**
  * Package-private, so the column is attached to a line through the line format's own calls.
  */
 void setLine(FixedLineFormat line)
 {
   _line = line;
 }
}
