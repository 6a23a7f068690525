/*
 * Standard Xerces parser configuration whose pipeline takes its input from a SAX2XNI adapter
 * instead of the scanner. Callers push SAX events into getContentHandler or getLexicalHandler, and
 * after reset those events flow through the remaining stages to the parser's handlers. The
 * namespace binder is cut out whenever the pipeline is configured.
 */
package de.fraunhofer.ipsi.bridges.annotator;

import org.apache.xerces.parsers.StandardParserConfiguration;
import org.apache.xerces.util.SymbolTable;
import org.apache.xerces.xni.XMLDocumentHandler;
import org.apache.xerces.xni.grammars.XMLGrammarPool;
import org.apache.xerces.xni.parser.XMLComponentManager;
import org.apache.xerces.xni.parser.XMLDocumentSource;
import org.xml.sax.ContentHandler;
import org.xml.sax.ext.LexicalHandler;

public class SAXInputConfiguration extends StandardParserConfiguration {
	protected SAX2XNI fSax2xni;

	public SAXInputConfiguration() {
		this(null);
	}

	public SAXInputConfiguration(SymbolTable symbolTable) {
		this(symbolTable,null);
	}

	public SAXInputConfiguration(SymbolTable symbolTable, XMLGrammarPool grammarPool) {
		this(symbolTable,grammarPool,null);
	}

	public SAXInputConfiguration(SymbolTable symbolTable, XMLGrammarPool grammarPool, XMLComponentManager parentSettings) {
		super(symbolTable, grammarPool, parentSettings);
		fSax2xni = createSAX2XNI();
		// Registering the adapter as a component lets reset pass it the symbol table and namespace
		// context.
		addComponent(fSax2xni);
	}
	
	public ContentHandler getContentHandler() {
		return fSax2xni;
	}
	
	public LexicalHandler getLexicalHandler() {
		return fSax2xni;
	}

	@Override
	protected void configurePipeline() {
		super.configurePipeline();

		// take the namespace binder out of the pipeline
		XMLDocumentHandler documentHandler = fNamespaceBinder.getDocumentHandler();
		XMLDocumentSource documentSource = fNamespaceBinder.getDocumentSource();
		documentSource.setDocumentHandler(documentHandler);
		documentHandler.setDocumentSource(documentSource);
		// let the SAX adapter feed the scanner's handler in place of the scanner
		documentHandler = fScanner.getDocumentHandler();
		documentHandler.setDocumentSource(fSax2xni);
		fSax2xni.setDocumentHandler(documentHandler);
	}

	@Override
	public void reset() {
		super.reset();
	}

	/**
	 * Hook for subclasses to supply a different adapter; the constructor calls it.
	 */
	protected SAX2XNI createSAX2XNI() {
		return new SAX2XNI();
	}
}
