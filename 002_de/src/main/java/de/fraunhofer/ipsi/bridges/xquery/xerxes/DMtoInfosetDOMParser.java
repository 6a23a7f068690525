/*
 * Builds a DOM Document from the events its configuration's scanner emits; with
 * DMtoInfosetConfiguration those events come from walking a data model tree rather than parsing
 * text.
 */
package de.fraunhofer.ipsi.bridges.xquery.xerxes;

import org.apache.xerces.parsers.AbstractDOMParser;
import org.apache.xerces.xni.parser.XMLParserConfiguration;

public class DMtoInfosetDOMParser extends AbstractDOMParser{
	
	//
    // Constructor
    //
	
	public DMtoInfosetDOMParser(XMLParserConfiguration config) {
        super(config);
    } // <init>(XMLParserConfiguration)

	public DMtoInfosetDOMParser() {
		// The scanner here still needs a validation root and a symbol table set on the
		// configuration before parsing.
		this(new DMtoInfosetConfiguration());
	}
	
}
