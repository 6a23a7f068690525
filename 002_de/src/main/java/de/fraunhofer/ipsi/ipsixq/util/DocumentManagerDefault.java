package de.fraunhofer.ipsi.ipsixq.util;

import de.fraunhofer.ipsi.bridges.annotator.AnnotationConfiguration;
import de.fraunhofer.ipsi.bridges.annotator.ExceptionThrowingXMLErrorHandler;
import de.fraunhofer.ipsi.ipsixq.datamodel.dom.DM_DocumentNodeDom;
import de.fraunhofer.ipsi.ipsixq.datamodel.sequence.SequenceImplDefault;
import de.fraunhofer.ipsi.xquery.datamodel.DocumentNode;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;
import de.fraunhofer.ipsi.xquery.io.DocumentManager;
import de.fraunhofer.ipsi.xquery.io.InputException;
import de.fraunhofer.ipsi.xquery.io.MalformedURIException;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xerces.xni.parser.XMLErrorHandler;
import org.apache.xerces.xni.parser.XMLParserConfiguration;

/**
 * 
 * This is a default implementation of a DocumentManager using the
 * parser of the archive 'bridges.annotator'.
 *
 */
public class DocumentManagerDefault
	implements DocumentManager {

	
	/**
	 * Loaded documents, keyed by the id returned from makeSystemId, so "a\\b.xml" and "a/b.xml"
	 * share one entry. A null value may be stored when parsing yields no document.
	 */
	protected final Map<String, DocumentNode> documents = new HashMap<String, DocumentNode>();
	/**
	 * Absolute base URI set by setDocumentRoot. While null, ids are used as given, relative or
	 * not.
	 */
	protected URI root;
		

	
	
	/**
	 * This function sets the systemId to an absolute URI.
	 * If a root is given with the setDocumentRoot function, the systemId is
	 * resolved against that document root.
	 * 
	 * @param orig the given system id, may be a relative file reference
	 * @return the corresponding absolute URI
	 * @throws URISyntaxException if the reference is not compatible to a absolute URI
	 */
	protected String makeSystemId(String orig)
		throws URISyntaxException {
		
		String result = orig;
		// Backslashes become slashes so that Windows paths parse as URIs. For example, with root
		// "file:/data/" the id "xml\\a.xml" becomes "file:/data/xml/a.xml". An id that is already
		// absolute is returned unchanged by resolve.
		result = result.replace('\\','/');
		URI uri = new URI(result);
		if ( root != null )
			uri = root.resolve(uri);

		result = uri.toString();

		return result;
	}

	/**
	 * Loads the XML document at <code>documentUri</code> as Document Node. 
	 * 
	 * @param baseUri the base URI of the document node
	 * @param documentUri the URI of the document to parse
	 * @return the loaded document node
	 * @throws InputException
	 */
	protected DocumentNode loadDocument(String baseUri, String documentUri) throws InputException {
		DocumentNode result = null;
		
			try {
				
				// 1. create and configure own configuration class
				XMLParserConfiguration configuration = new AnnotationConfiguration();
				
				// 2. instantiate myXMLParser class passing in the configuration
		        DOMParser parser = new DOMParser(configuration);
		        
		        // 3. create and configure my own error handler
		        XMLErrorHandler errorHandler = new ExceptionThrowingXMLErrorHandler();
		        // Errors found during parsing go to this handler instead of the default one. Any
		        // exception it raises ends the parse and is rethrown below as InputException.
		        parser.setProperty("http://apache.org/xml/properties/internal/error-handler", errorHandler);
		        // Validation is switched on. With the dynamic feature, Xerces validates only
		        // documents that declare a DTD or schema and parses the others unvalidated.
		        parser.setFeature("http://xml.org/sax/features/validation", true);
		        parser.setFeature("http://apache.org/xml/features/validation/schema", true);
		        parser.setFeature("http://apache.org/xml/features/validation/dynamic", true);
		        
				parser.parse(documentUri);
				org.w3c.dom.Document node = parser.getDocument();
				// If the parser produces no document, the result is null rather than an exception.
				if ( node != null )
					result = new DM_DocumentNodeDom(baseUri, node, documentUri);
			} catch (Exception e) {
				e.printStackTrace();
				// Every failure, including IO and validation errors, reaches callers as
				// InputException carrying only the message. The stack trace goes to stderr.
				throw new InputException( e.getMessage() );
			}

		return result;
	}

	
	
	/**
	 * Reads the XML document with <code>systemId</code> as Document Node. Buffered
	 * documents (loaded before by this <code>DocumentManager</code>) will be returned.
	 * 
	 * @param systemId the system ID
	 * @return the loaded document node
	 * @throws InputException 
	 * @throws MalformedURIException 
	 */
	public DocumentNode getDocument(String systemId)
		throws InputException, MalformedURIException {

		DocumentNode result = null;
		
		try {
			systemId = makeSystemId(systemId);
		} catch (URISyntaxException e) {
			throw new MalformedURIException( e.getMessage() );
		}
		
		// The cache is checked only after normalization. A cached null counts as a miss, so a
		// document that parsed to nothing is loaded again on every call.
		result = documents.get(systemId);
		if ( result == null ) {
			// The resolved id serves both as the base URI and as the location to parse.
			result = loadDocument(systemId, systemId);
			documents.put(systemId, result);
		}
		
		return result;
	}

	
	/**
	 * This function returns a {@link de.fraunhofer.ipsi.xquery.datamodel.Sequence}
	 * with all {@link de.fraunhofer.ipsi.xquery.datamodel.DocumentNode} that can 
	 * be found at <code>systemId</code>.   
	 * 
	 * @param systemId the system ID
	 * @return a sequence of document nodes
	 * @throws InputException
	 * @throws MalformedURIException
	 */
	public Sequence getCollection(String systemId)
		throws InputException, MalformedURIException {
		
		Sequence result = null;
		
		Sequence ds;

		try {
			systemId = makeSystemId(systemId);

			// an absolute id is a URI (file:), any other a path
			URI uri = new URI(systemId);
			File dirname = uri.isAbsolute() ? new File(uri) : new File(systemId);

			// only the XML files of the directory are loaded
			FilenameFilter only = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(".xml");
				}
			};
			File[] s;

			// Only names ending in ".xml" are taken, case-sensitively and without recursing into
			// subdirectories. If the path is not a directory, listFiles returns null, and the
			// loop's NullPointerException reaches the caller as InputException. Collection
			// documents bypass the document cache.
			s = dirname.listFiles(only);

			ds = new SequenceImplDefault();
			for (int i = 0; i < s.length; i++) {
				// Each file gets the collection id as its base URI and its own file URI as its
				// location.
				DocumentNode doc = loadDocument(systemId, s[i].toURI().toString());
				ds.add(doc);
			}

			} catch (URISyntaxException e) {
			throw new MalformedURIException( e.getMessage() );
			} catch (Exception e) {
				throw new InputException( e.getMessage() );
			}
			result = ds;
		
		return result;
		
	}
	
	/**
	 * This functions sets the document root for this
	 * <code>DocumentManager</code>. All references ( document- and
	 * collection-systemIds) are interpreted as relative ones relative
	 * to the initial root specification.
	 * 
	 * @param root a String reference to a root reference (filename
	 * or URI). It must be a real absolute URI, since this document manager
	 * has no specialized model of systemId except of being a URI.
	 *  
	 * @throws MalformedURIException if root is not a well formed URI
	 * or not a absolute URI.
	 */
	public void setDocumentRoot(String root)
		throws MalformedURIException {
		try {
			// A syntax error leaves the previous root in place. A well-formed but relative URI
			// clears the root before throwing.
			this.root = new URI( root );
			if ( this.root.isAbsolute() )
				return;
			else {
				this.root = null;
				throw new MalformedURIException( "Root is not a absolute URI!" );
			}
		} catch (URISyntaxException e) {
			throw new MalformedURIException( e.getMessage() );
		}

	}

	/**
	 * This function frees all resources temporary held for documents
	 * by this <code>DocumentManager</code>. After this call, all references returned
	 * from {@link #getDocument(String)} and {@link #getCollection(String)}
	 * may be invalid!!!
	 */
	public void clearCache() {
		// Only the document cache is emptied; the document root stays set.
		documents.clear();
	}
	

}
