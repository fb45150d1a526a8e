/*
 * A SAX error handler that prints the message, system id, line and column to an optional stream
 * and then rethrows the exception, which stops the parse. The two flags let warnings and
 * recoverable errors pass silently, while fatal errors are always printed and thrown.
 */
package de.zenvidex.xml.parser;

import java.io.PrintStream;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DefaultErrorHandler implements ErrorHandler {
    private boolean ignoreWarnings;
    private boolean ignoreRecoverableErrors;

    private PrintStream err;

    /**
     * A null stream turns off printing only; exceptions are still thrown.
     */
    public DefaultErrorHandler(boolean ignoreWarnings,boolean ignoreRecoverableErrors,PrintStream err) {
        super();
        this.ignoreWarnings = ignoreWarnings;
        this.ignoreRecoverableErrors = ignoreRecoverableErrors;
        this.err = err;
    }

    /**
     * With the flag set, nothing is printed and parsing continues.
     */
    public void warning(SAXParseException exception) throws SAXException {
        if (! ignoreWarnings) {
            if (err != null) {
                err.println("Message="+exception.getMessage()+", URI="+exception.getSystemId()+" Column/Line="+exception.getLineNumber()+"/"+exception.getColumnNumber());
            }
            throw exception;
        }
    }

    public void error(SAXParseException exception) throws SAXException {
        if (! ignoreRecoverableErrors) {
            if( err != null ) {
                err.println("Message="+exception.getMessage()+", URI="+exception.getSystemId()+" Column/Line="+exception.getLineNumber()+"/"+exception.getColumnNumber());
            }
            throw exception;
        }
    }

    /**
     * Both flags are ignored here, so a fatal error always ends the parse.
     */
    public void fatalError(SAXParseException exception) throws SAXException {
        if (err != null) {
            err.println("Message="+exception.getMessage()+", URI="+exception.getSystemId()+" Column/Line="+exception.getLineNumber()+"/"+exception.getColumnNumber());
        }
        throw exception;
    }
}
