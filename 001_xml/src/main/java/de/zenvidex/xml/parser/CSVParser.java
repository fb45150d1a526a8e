package de.zenvidex.xml.parser;

import java.io.FileReader;
import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.util.Vector;

/**
 * This class is used to parse CSV files. It tries
 * to handle as much delimiters and quotes as possible
 * without getting too weird.<br>
 * Call parse() after you created a parser object. After
 * calling nextLine() you can access all the single values
 * of the current line via getValue(index);<br>
 * nextLine() returns false when the last line has been read.
 * <dl>
 *  <dt>current restrictions are</dt>
 *  <dd>1. only allows primitive quotes (same symbol for start and end)</dd>
 *  <dd>2. only allows single escape symbol (no quotes dimension)</dd>
 *  <dd>3. only allows quotes at the beginning of a cell as start symbol</dd>
 * </dl>
 */
public class CSVParser {
    private static final int EOF = -1;
    private PushbackReader in;
    private Vector values;

    // default values
    private int SEP = ';';
    /**
     * Any one of these may open a quoted cell, and only the same character can close it.
     */
    private String QUOTES  = "\"'";
    private String LINEBREAKS = "\n\r";
    /**
     * -1 means no escape symbol. read() only gives -1 at end of input, and that is checked before
     * the escape test.
     */
    private int ESCAPE = -1;

    // main for testing purpose
    public static void main(String[] args) throws Exception {
        CSVParser parser = new CSVParser();
        parser.parse(new FileReader(args[0]));

        int linecount = 0;
        while (parser.nextLine()) {
            System.out.println("Line " + (++linecount));
            for (int i = 0; i < parser.valueCount(); i++) {
                System.out.println("Value " + (i + 1) + " = " + parser.getValue(i));
            }
        }
    }


    // constructor for default params
    public CSVParser () {}

    // constructor for default quotes, line breaks and escape with separator SEP
    public CSVParser (int separator) {
        this.SEP = separator;
    }


    /**
     * get the value of a cell within the CSV
     * @param index
     * @return
     */
    public String getValue(int index) {
        return (String) values.get(index);
    }

    /**
     * @param separator - the single delimiter symbol to be used for creating cells
     */
    public void setSeparator(int separator) {
        this.SEP = separator;
    }

    /**
     * @param quoteSymbols define a String with quote symbols like
     * "'[" would enable quoting with single ', double " and prim [
     */
    public void setQuotes(String quoteSymbols) {
        this.QUOTES = quoteSymbols;
    }

    /**
     * @param lineBreakSymbols -> similar to setQuotes()
     * ":]" would be valid line break symbols
     */
    public void setLineBreaks(String lineBreakSymbols) {
        this.LINEBREAKS = lineBreakSymbols;
    }

    /**
     * @param escapeSymbol - define an escape symbol
     * only one symbol is allowed as escape symbol at the moment
     */
    public void setEscape(int escapeSymbol) {
        this.ESCAPE = escapeSymbol;
    }


    /**
     * initiates parsing of the given Reader
     * i want to have all the constructor functionality
     * when creating an object without the Reader (for not
     * beeing done with all kinds of IOException when creating
     * a new CSVParser object...)
     * @param in
     */
    public void parse(Reader in) {
        // Values from earlier input are dropped. valueCount and getValue need a nextLine call
        // first.
        this.in = new PushbackReader(in);
        this.values = null;
    }

    /**
     * reads the next line of values
     * recommended use:
     * <code>
     * while (csvParser.nextLine()) {
     *     ...
     * }
     * </code>
     * @return true if values could be read after successful parse
     */
    public boolean nextLine() throws IOException {
        // Reading first means that at end of input this returns false without creating a new value
        // list.
        int c = in.read();

        if (c == EOF) {
            return false;
        }

        values = new Vector();

        // This is -1 outside quotes; otherwise it holds the opening quote character.
        int startQuote = -1;
        StringBuffer currentValue = new StringBuffer();

        while (c != EOF) {
            // Line breaks inside quotes stay in the value, so one record may span several lines.
            if (LINEBREAKS.indexOf(c) != -1) {
                if (startQuote == -1) {
                    // CR LF is one line break, so it gives no empty record after the line.
                    if (c == '\r') {
                        int n = in.read();
                        if ((n != '\n') && (n != EOF)) {
                            in.unread(n);
                        }
                    }
                    break;
                } else {
                    currentValue.append((char)c);
                }
            } else if (c == SEP) {
                if (startQuote != -1) {
                    currentValue.append((char)c);
                } else {
                    values.add(currentValue.toString());
                    currentValue = new StringBuffer();
                }
            } else if (QUOTES.indexOf(c) != -1) {
                // A quote opens a cell only as its first character. Elsewhere it is kept as text,
                // so ab"c gives ab"c.
                if ((currentValue.length() == 0) && (startQuote == -1)) {
                    startQuote = c;
                } else if (c == startQuote) {
                    // check if another quote is following
                    int n = in.read();
                    // A doubled closing quote stands for one literal quote, so "a""b" gives a"b.
                    if (c == n) {
                        currentValue.append((char)c);
                    } else if ((n==SEP) || (LINEBREAKS.indexOf(n) != -1) || (n == EOF)) {
                        startQuote = -1;
                        if (n != EOF) {
                            in.unread(n);
                        }
                    } else {
                        // Otherwise the quote is plain text and the cell stays quoted, so "a"b"
                        // gives a"b.
                        currentValue.append((char)c);
                        in.unread(n);
                    }
                } else {
                    currentValue.append((char)c);
                }
            } else if ((ESCAPE != -1) && (c == ESCAPE)) {
                // The escape protects only a separator. With \ as escape, x\;y gives x;y; before
                // any other character the escape is kept.
                int n = in.read();
                if (n == SEP) {
                    currentValue.append((char)n);
                } else {
                    currentValue.append((char)c);
                    if (n != EOF) {
                        in.unread(n);
                    }
                }
            } else {
                currentValue.append((char)c);
            }

            c = in.read();
        }
        // The last cell is always added, so a; gives two values: a and an empty string.
        values.add(currentValue.toString());
        return true;
    }


    /**
     *
     * gets the number/count of values read
     */
    public int valueCount() {
        return values.size();
    }
}
