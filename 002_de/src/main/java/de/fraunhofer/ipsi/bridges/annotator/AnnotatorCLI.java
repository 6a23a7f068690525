/*
 * Command-line tool that reads an XML document from a file or a PDOM store, runs it through a
 * validating Xerces pipeline and writes the result to a file or a new PDOM. main first has
 * checkArgs fill the static flags and URIs, and then doWork builds the pipeline from them. doWork
 * reads schema and schemaUri straight from the statics, not from its parameters. A PDOM source is
 * replayed as SAX events through SAXAnnotatorConfiguration, while a file source is parsed
 * directly. On failure the stack trace is printed, and cleanup still commits and closes whatever
 * target was opened.
 */
package de.fraunhofer.ipsi.bridges.annotator;

import com.infonyte.ds.DataServerException;
import com.infonyte.ds.DataServerFactory;
import com.infonyte.ds.fds.FileDataServerFactory;
import com.infonyte.pdom.PDOM;
import com.infonyte.pdom.PDOMFactory;
import com.infonyte.pdom.SAX2PDOM;

import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;

import org.apache.xerces.impl.Constants;
import org.apache.xerces.parsers.SAXParser;
import org.apache.xerces.parsers.XMLGrammarPreparser;
import org.apache.xerces.util.XMLGrammarPoolImpl;
import org.apache.xerces.xni.grammars.XMLGrammarPool;
import org.apache.xerces.xni.parser.XMLErrorHandler;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.xml.sax.ContentHandler;

public class AnnotatorCLI {
	/**
	 * Argument tokens: 'p' or 'f' must come before each of the two URIs, and 't' and 's' are
	 * optional trailing flags.
	 */
	private static final String OPTION_PDOM  = "p";
	private static final String OPTION_FILE  = "f";
	
	private static final String FLAG_TERMINATE  = "t";
	private static final String FLAG_SCHEMA = "s";
	
	/**
	 * Filled by checkArgs from the command line and read by doWork; they default to off or null.
	 */
	private static boolean pdomSource = false;
	private static boolean pdomTarget = false;
	private static boolean schema     = false;
	private static boolean terminate  = false;

	private static String sourceUri = null;
	private static String targetUri = null;
	private static String schemaUri = null;

	public static void main(String[] args) {
		checkArgs(args);
		doWork(pdomSource,pdomTarget,sourceUri,targetUri,terminate);
	}

	/**
	 * Accepts 4 to 7 arguments in a fixed order: source kind, source URI, target kind, target URI,
	 * then an optional 't' and an optional 's' with its URI. For example 'f in.xml p db t s
	 * schema.xsd' sets terminate, schema and schemaUri, while 's' followed by 't' ends in the
	 * usage text.
	 */
	private static void checkArgs(String[] args) {
		if (args.length < 4) {
			printUsageAndExit();
		} else {
			if (OPTION_PDOM.equals(args[0])) {
				pdomSource = true;
			} else if (OPTION_FILE.equals(args[0])) {
				// pass
			} else {
				printUsageAndExit();
			}
			if (OPTION_PDOM.equals(args[2])) {
				pdomTarget = true;
			} else if (OPTION_FILE.equals(args[2])) {
				// pass
			} else {
				printUsageAndExit();
			}
			sourceUri = args[1];
			targetUri = args[3];
			if (args.length > 4) {
				if (FLAG_TERMINATE.equals(args[4])) {
					terminate = true;
					if (args.length > 5) {
						if (FLAG_SCHEMA.equals(args[5])) {
							schema    = true;
							// With 't' present the schema URI sits at index 6, so exactly 7
							// arguments are required; without 't' it sits at index 5 and exactly 6
							// are required.
							if (args.length == 7) {
								schemaUri = args[6];
							} else {
								printUsageAndExit();
							}
						} else {
							printUsageAndExit();
						}
					}
				} else if (FLAG_SCHEMA.equals(args[4])) {
					schema = true;
					if (args.length == 6) {
						schemaUri = args[5];
					} else {
						printUsageAndExit();
					}
				} else {
					printUsageAndExit();
				}
			}
		}
	}

	private static void printUsageAndExit() {
		System.out.println("AnnotatorCLI");
		System.out.println("------------");
		System.out.println("usage - command line options:");
		System.out.println();
		System.out.println(
				"'" + OPTION_FILE + "'/'" + OPTION_PDOM + "' sourceUri '" +
				OPTION_FILE + "'/'" + OPTION_PDOM + "' targetUri  ['" + 
				FLAG_TERMINATE + "'] ['" + FLAG_SCHEMA + "' schemaUri]"
		);
		System.out.println();
		System.out.println("'" + OPTION_FILE   + "' - interpret following uri as a file system path to an XML document");
		System.out.println("'" + OPTION_PDOM   + "' - interpret following uri as a PDOM URI");
		System.out.println("'" + FLAG_SCHEMA   + "' - interpret following uri as a file system path to an XML Schema document");
		System.out.println("'" + FLAG_TERMINATE  + "' - terminate procedure on validation failure (default: continue)");
		
		// Ends the JVM with status 0 on every path that reaches the usage text.
		System.exit(0);
	}

	private static void doWork(boolean pdomSource, boolean pdomTarget, String sourceUri, String targetUri, boolean terminate) {
		SAXParser                        parser            = null;
		ContentHandler                   contentHandler    = null;
		Transformer                      transformer       = null;
		Source                           source            = null;
		Result                           result            = null;
		SAXInputConfiguration            configuration     = null;
		FileOutputStream                 fileOutputStream  = null;
		DataServerFactory                dsf               = new FileDataServerFactory();
		PDOMFactory                      pdf               = new PDOMFactory(dsf);
		PDOM                             sourcePdom        = null;
		PDOM                             targetPdom        = null;
		XMLGrammarPool                   grammarPool       = null;
		
		try {
			// Preparsing fills a grammar pool with the schema's grammar, and either configuration
			// below receives the pool; it stays null when no 's' flag was given.
			if (schema) {
				System.out.println("Preparsing schema document ...");
				XMLGrammarPreparser preparser = new XMLGrammarPreparser();
				preparser.registerPreparser(Constants.NS_XMLSCHEMA,null);
				grammarPool = new XMLGrammarPoolImpl();
				preparser.setGrammarPool(grammarPool);
				preparser.preparseGrammar(Constants.NS_XMLSCHEMA,new XMLInputSource(null,schemaUri,null));
			}
			
			// A PDOM source is not parsed from text: its DOM is later replayed by a Transformer
			// into the configuration's SAX2XNI content handler, and the parser only carries
			// features, properties and the output handler.
			if (pdomSource) {
				configuration = new SAXAnnotatorConfiguration(null,grammarPool);
				parser        = new SAXParser(configuration);
				System.out.println("Opening source PDOM ...");
				sourcePdom = pdf.openFromURI(sourceUri);
				source     = new DOMSource(sourcePdom.getDocument());
				result     = new SAXResult(configuration.getContentHandler());
			} else {
				parser        = new SAXParser(new AnnotationConfiguration(null,grammarPool));
			}
			if (pdomTarget) {
				System.out.println("Creating target PDOM ...");
				targetPdom       = pdf.createFromURI(targetUri);
				// SAX2PDOM becomes the parser's content handler, so the pipeline's output events
				// build the target PDOM document.
				SAX2PDOM sax2pdom = new SAX2PDOM(targetPdom.getDocument());
				sax2pdom.initialize(parser);
				parser.setContentHandler(sax2pdom);
			} else {
				System.out.println("Creating target file ...");
				fileOutputStream = new FileOutputStream(targetUri);
				XMLSerializer   serializer = new XMLSerializer(fileOutputStream, new OutputFormat());
				parser.setContentHandler(serializer);
			}
			
			// Namespace awareness plus DTD and XML Schema validation are switched on for both
			// source kinds.
			parser.setFeature("http://xml.org/sax/features/namespaces",true);
			parser.setFeature("http://xml.org/sax/features/validation",true);
			parser.setFeature("http://apache.org/xml/features/validation/schema",true);

			// The handler throws on errors and fatal errors, so the first validation failure
			// aborts the run and lands in the catch below; without 't' no handler is installed
			// here.
			if (terminate) {
				XMLErrorHandler errorHandler = new ExceptionThrowingXMLErrorHandler();
				parser.setProperty("http://apache.org/xml/properties/internal/error-handler",errorHandler);
			}

			if (pdomSource) {
				// Reset must run before the transform: it hands the symbol table and namespace
				// context to SAX2XNI, which dereferences them on the first prefix mapping or
				// element, and it wires the pipeline. The transform calls the adapter directly and
				// never goes through parser.parse.
				configuration.reset();
				transformer = TransformerFactory.newInstance().newTransformer();
				System.out.println("Annotating, this may take a while ...");
				transformer.transform(source,result);
			} else {
				System.out.println("Opening source file ...");
				System.out.println("Annotating, this may take a while ...");
				parser.parse(sourceUri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally { 
			// Runs after success and after failure, so a target PDOM is committed even when
			// annotation stopped partway.
			System.out.println("Cleaning up ...");
			try {
				if (pdomTarget) {
			    	try {
			    		if (targetPdom != null) {
			    			targetPdom.commit();
			    			targetPdom.close();
			    		}
			    	} catch (DataServerException e) {
			    		e.printStackTrace();
			    	}
				} else if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Cleanup of the source side runs only when the source PDOM was actually opened.
			if (pdomSource && sourcePdom != null) {
	    		sourcePdom.release();
	    		configuration.cleanup();
	    	}
	    	System.out.println("Finished.");
		}
	}
}
