package de.fraunhofer.ipsi.xquery.io;

import de.fraunhofer.ipsi.xquery.datamodel.DocumentNode;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

/**
 * Interface that handles the access to the (external or internal) collection documents
 */
public interface DocumentManager {

	/**
	 * Get an XML document via the path value 
	 * @param path value to access the XML document
	 * @throws MalformedURIException Malformed URI parameter
	 * @throws InputException Some error occured during the access
	 */
	public DocumentNode getDocument(String path) throws InputException, MalformedURIException ;
	
	/**
	 * Get a collection of XML-Documents via the path value
	 * @param path value to access the XML document
	 * @throws MalformedURIException Malformed URI parameter
	 * @throws InputException Some error occured during the access
	 */
	public Sequence getCollection(String path) throws InputException, MalformedURIException ;

	/**
	 * Sets the document root
	 * @throws MalformedURIException Malformed URI parameter
	 */
	public void setDocumentRoot(String documentRoot) throws MalformedURIException;
}
