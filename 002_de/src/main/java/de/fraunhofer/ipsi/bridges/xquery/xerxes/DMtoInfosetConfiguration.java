package de.fraunhofer.ipsi.bridges.xquery.xerxes;

import de.fraunhofer.ipsi.xquery.datamodel.Node;

import org.apache.xerces.parsers.StandardParserConfiguration;
import org.apache.xerces.util.SymbolTable;
import org.apache.xerces.xni.grammars.XMLGrammarPool;
import org.apache.xerces.xni.parser.XMLComponentManager;
import org.apache.xerces.xni.parser.XMLDocumentScanner;

/**
 * Parser configuration whose document scanner reads an XQuery data model tree instead of text, so
 * the usual Xerces pipeline (validation, DOM building) runs on that tree.
 */
public class DMtoInfosetConfiguration extends StandardParserConfiguration {

	//
	// Constructors
	//

	/** Default constructor. */
	public DMtoInfosetConfiguration() { }

	/**
	 * Constructor to specify a symbol table to share with other
	 * parsing components.
	 */
	public DMtoInfosetConfiguration(SymbolTable symbolTable) {
		super(symbolTable);
	} // (SymbolTable)

	/**
	 * Constructor to specify a symbol table and a grammar pool to
	 * share with other parsing components.
	 */
	public DMtoInfosetConfiguration(SymbolTable symbolTable, XMLGrammarPool grammarPool) {
		super(symbolTable, grammarPool);
	} // (SymbolTable,XMLGrammarPool)

	/**
	 * Constructor to specify a symbol table, a grammar pool, and parent
	 * settings.
	 */
	public DMtoInfosetConfiguration(SymbolTable symbolTable, XMLGrammarPool grammarPool,
							 XMLComponentManager parentSettings) {
		super(symbolTable, grammarPool, parentSettings);
	} // (SymbolTable,XMLGrammarPool,XMLComponentManager)

	
	
	/* passes the data model node to be converted on to the scanner */
	public void setValidationRoot(Node node) {
		// The cast holds because createDocumentScanner always returns a DMtoInfosetScanner.
		DMtoInfosetScanner dmtois = (DMtoInfosetScanner) fScanner;
		dmtois.setValidationRoot(node);
	}
	
	public void setSymbolTable(SymbolTable symbolTable) {
		// The scanner interns every name in this table, so it must be set before scanning.
		DMtoInfosetScanner dmtois = (DMtoInfosetScanner) fScanner;
		dmtois.setSymbolTable(symbolTable);
	}

	
	
	/**
	 * Replaces the standard text scanner as the first stage of the pipeline.
	 */
	protected XMLDocumentScanner createDocumentScanner() {
        DMtoInfosetScanner result = new DMtoInfosetScanner();
        return result;
    } // createDocumentScanner():
	
	
    protected void configurePipeline() {
    	
    	// call parent to do other configuration work
		super.configurePipeline();

    } // configurePipeline()

}
