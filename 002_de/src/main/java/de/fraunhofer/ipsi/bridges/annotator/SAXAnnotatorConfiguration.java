/*
 * Xerces configuration fed by SAX events, as in SAXInputConfiguration, with an Annotator stage
 * inserted directly after the schema validator once the pipeline is built. The stage comes from
 * createAnnotator, which subclasses can override.
 */
package de.fraunhofer.ipsi.bridges.annotator;

import org.apache.xerces.util.SymbolTable;
import org.apache.xerces.xni.grammars.XMLGrammarPool;
import org.apache.xerces.xni.parser.XMLComponentManager;

public class SAXAnnotatorConfiguration extends SAXInputConfiguration {
	protected Annotator fAnnotator;

	public SAXAnnotatorConfiguration() {
		this(null);
	}

	public SAXAnnotatorConfiguration(SymbolTable symbolTable) {
		this(symbolTable,null);
	}

	public SAXAnnotatorConfiguration(SymbolTable symbolTable, XMLGrammarPool grammarPool) {
		this(symbolTable,grammarPool,null);
	}

	public SAXAnnotatorConfiguration(SymbolTable symbolTable, XMLGrammarPool grammarPool, XMLComponentManager parentSettings) {
		super(symbolTable, grammarPool, parentSettings);
		fAnnotator = createAnnotator();
	}
	
	@Override
	protected void configurePipeline() {
		super.configurePipeline();
		// place the annotator directly behind the schema validator
		if (fSchemaValidator != null) {
			// Order matters: the validator's old next stage goes to the annotator before the
			// validator is pointed at it. Swapping these steps would make the annotator its own
			// handler.
			fAnnotator.setDocumentHandler(fSchemaValidator.getDocumentHandler());
			fSchemaValidator.getDocumentHandler().setDocumentSource(fAnnotator);
			fAnnotator.setDocumentSource(fSchemaValidator);
			fSchemaValidator.setDocumentHandler(fAnnotator);
		}
	}
	
	protected Annotator createAnnotator() {
		return new Annotator();
	}
}
