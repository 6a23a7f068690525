/*
 * Turns Xerces errors and fatal errors into thrown exceptions so that parsing stops at the first
 * one, while warnings are dropped; AnnotatorCLI installs it for the terminate flag.
 */
package de.fraunhofer.ipsi.bridges.annotator;

import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLErrorHandler;
import org.apache.xerces.xni.parser.XMLParseException;

public class ExceptionThrowingXMLErrorHandler implements XMLErrorHandler {
	public void warning(String domain, String key, XMLParseException exception) throws XNIException {
		// pass
	}
	public void error(String domain, String key, XMLParseException exception) throws XNIException {
		throw exception;
	}
	public void fatalError(String domain, String key, XMLParseException exception) throws XNIException {
		throw exception;
	}
}
