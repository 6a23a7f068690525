package de.fraunhofer.ipsi.bridges.xquery.xerxes;

import de.fraunhofer.ipsi.ipsixq.api.XQIQueryHandlerFactory;
import de.fraunhofer.ipsi.xquery.io.InputException;
import de.fraunhofer.ipsi.xquery.io.MalformedURIException;

import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.impl.XMLErrorReporter;
import org.apache.xerces.impl.xs.SchemaGrammar;
import org.apache.xerces.parsers.XMLGrammarPreparser;
import org.apache.xerces.util.SymbolTable;
import org.apache.xerces.util.XMLGrammarPoolImpl;
import org.apache.xerces.xni.grammars.XMLGrammarDescription;
import org.apache.xerces.xni.grammars.XMLGrammarPool;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.w3c.dom.Document;

/**
 * Validates a data model tree against SimpleTest.xsd and writes the resulting DOM to
 * TestClientOut.xml. The tree is the document named by the argument (default SimpleTest.xml),
 * loaded by the document manager.
 */
public class TestClient {


	// features and properties

	/** Validation. */
    protected static final String VALIDATION_FEATURE_ID = "http://xml.org/sax/features/validation";
    
    /** Schema validation. */
    protected static final String SCHEMA_VALIDATION_FEATURE_ID = "http://apache.org/xml/features/validation/schema";
  
    /** Property id: error reporter. */
    protected static final String ERROR_REPORTER_PROPERTY_ID = "http://apache.org/xml/properties/internal/error-reporter";
    
	public TestClient() {
		
	}

    
    public static void main(String[] args) throws IOException, TransformerConfigurationException, TransformerException, InputException, MalformedURIException{
    	
    	
    	XMLInputSource is;
    	is = new XMLInputSource(null, null, null);
    	
    	XMLGrammarPool grammarPool = new XMLGrammarPoolImpl();
    	
    	XMLGrammarPreparser grammarPrep = new XMLGrammarPreparser();
    	
    	// Grammars parsed by the preparser are stored in this pool; the parser configuration below
    	// shares it so validation can find the schema.
    	grammarPrep.setGrammarPool(grammarPool);

    	// register the XML Schema grammar type with the preparser
		grammarPrep.registerPreparser(XMLGrammarDescription.XML_SCHEMA, null);    	
		
		// Resolved against the working directory.
		XMLInputSource xsource = new XMLInputSource(null, "SimpleTest.xsd", null);

		// now parse the grammar file
		SchemaGrammar grammar = (SchemaGrammar)
		grammarPrep.preparseGrammar(XMLGrammarDescription.XML_SCHEMA, xsource);
		
		SymbolTable symbolTable = new SymbolTable();
		DMtoInfosetConfiguration parserConfiguration = 
			new DMtoInfosetConfiguration(symbolTable, grammarPool);
		// the scanner walks this tree and names its nodes in the shared symbol table
		parserConfiguration.setValidationRoot(XQIQueryHandlerFactory.getInstance().getDocumentManager()
				.getDocument(args.length > 0 ? args[0] : "SimpleTest.xml"));
		parserConfiguration.setSymbolTable(symbolTable);
		parserConfiguration.setFeature(VALIDATION_FEATURE_ID, true);
		// Both features are needed for XML Schema validation; the first alone only enables
		// validation in general.
		parserConfiguration.setFeature(SCHEMA_VALIDATION_FEATURE_ID, true);
		
		XMLErrorReporter xer = new XMLErrorReporter();
				
		DMtoInfosetDOMParser dmToInfosetParser = 
			new DMtoInfosetDOMParser(parserConfiguration);
		
		dmToInfosetParser.parse(is);
		
		Document d = dmToInfosetParser.getDocument();
		
		// Use a Transformer for output
        TransformerFactory tFactory =
            TransformerFactory.newInstance();
        Transformer transformer = tFactory.newTransformer();

        // Only the document element is serialized.
        DOMSource source = new DOMSource(d.getDocumentElement());
        FileOutputStream out = new FileOutputStream("TestClientOut.xml");
        try {
            Result result = new StreamResult(out);
            transformer.transform(source, result);
        } finally {
            out.close();
        }
		
    }
}
