/*
 * Checked exception with no message or cause.
 */
package de.zenvidex.xml.parser;

public class NoSuchFormatException extends Exception {

  public NoSuchFormatException() {
    super();
  }

}
