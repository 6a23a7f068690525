package de.fraunhofer.ipsi.bridges.annotator;

import org.apache.xerces.parsers.StandardParserConfiguration;
import org.apache.xerces.util.SymbolTable;
import org.apache.xerces.xni.grammars.XMLGrammarPool;

/**
 * Parser configuration with an Annotator right behind the schema validator, so that parsed
 * documents carry the schema types of their elements and attributes.
 */
public class AnnotationConfiguration extends StandardParserConfiguration {
	protected Annotator fAnnotator;

	public AnnotationConfiguration() {
		this(null, null);
	}

	public AnnotationConfiguration(SymbolTable symbolTable, XMLGrammarPool grammarPool) {
		super(symbolTable, grammarPool);
		fAnnotator = new Annotator();
	}

	@Override
	protected void configurePipeline() {
		super.configurePipeline();
		if (fSchemaValidator != null) {
			fAnnotator.setDocumentHandler(fSchemaValidator.getDocumentHandler());
			fSchemaValidator.getDocumentHandler().setDocumentSource(fAnnotator);
			fAnnotator.setDocumentSource(fSchemaValidator);
			fSchemaValidator.setDocumentHandler(fAnnotator);
		}
	}
}
