/*
 * Builds a readable report for a SAXParseException. It holds a header with the message, system id,
 * and line and column, then the failing source line with a caret under the error column. The
 * source is read again either from a file, which this class opens and closes, or from a caller's
 * BufferedReader reset to its mark.
 */
package de.zenvidex.xml.parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.xml.sax.SAXParseException;

public class SyntaxError {

  private StringBuffer text;

  public SyntaxError(File xmlFile, SAXParseException exception) {
    this(xmlFile, null, exception);
  }

  public SyntaxError(BufferedReader xml, SAXParseException exception) {
    this(null, xml, exception);
  }

  private SyntaxError(File xmlFile, BufferedReader xml, SAXParseException exception) {
    int lineNumber = exception.getLineNumber();
    text = new StringBuffer();
    // The label reads "Column/Line", but the line number is printed first and the column second.
    text.append("Message=" + exception.getMessage() + ", URI=" + exception.getSystemId() + " Column/Line=" + exception.getLineNumber() + "/" + exception.getColumnNumber() + "\n");
    try {
      if (lineNumber != -1) {
        if (xmlFile != null) {
          xml = new BufferedReader(new FileReader(xmlFile));
        }
        else {
          // The caller must have marked the reader before parsing, with a large enough read-ahead
          // limit. Otherwise reset throws and the report ends with "Source not available".
          xml.reset();
        }
        int currentLineNumber = 1;
        String currentLine = xml.readLine();
        // Reading continues to the end of the input even after the error line has been found.
        while (currentLine != null) {
          if (currentLineNumber == lineNumber) {
            text.append(currentLine + "\n");
            int column = exception.getColumnNumber();
            // Column 5 gives four dashes and then a caret under the fifth character. Column -1
            // puts the caret alone at the start of the next line.
            for (int i = 0; column != -1 && i < column - 1; i++) {
              text.append('-');
            }
            text.append('^');
          }
          currentLine = xml.readLine();
          currentLineNumber++;
        }
        if (xmlFile != null) {
          xml.close();
        }
      }
      else {
        text.append("No error location available");
      }
    }
    catch (IOException ex) {
      text.append("Source not available (" + ex + ")");
    }


  }

  public String toString() {
    return text.toString();
  }
}
