package de.fraunhofer.ipsi.bridges.xquery.xerxes;

import de.fraunhofer.ipsi.ipsixq.api.XQIQueryHandlerFactory;
import de.fraunhofer.ipsi.xpathDatatypes.XS_AnyURI;
import de.fraunhofer.ipsi.xpathDatatypes.XS_NCName;
import de.fraunhofer.ipsi.xpathDatatypes.XS_QName;
import de.fraunhofer.ipsi.xpathDatatypes.XS_String;
import de.fraunhofer.ipsi.xquery.datamodel.AttributeNode;
import de.fraunhofer.ipsi.xquery.datamodel.DatamodelManager;
import de.fraunhofer.ipsi.xquery.datamodel.DocumentNode;
import de.fraunhofer.ipsi.xquery.datamodel.ElementNode;
import de.fraunhofer.ipsi.xquery.datamodel.Item;
import de.fraunhofer.ipsi.xquery.datamodel.NamespaceNode;
import de.fraunhofer.ipsi.xquery.datamodel.Node;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;
import de.fraunhofer.ipsi.xquery.datamodel.TextNode;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.apache.xerces.impl.xs.util.SimpleLocator;
import org.apache.xerces.util.NamespaceSupport;
import org.apache.xerces.util.SymbolTable;
import org.apache.xerces.util.XMLAttributesImpl;
import org.apache.xerces.util.XMLStringBuffer;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLDocumentHandler;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLDocumentScanner;
import org.apache.xerces.xni.parser.XMLInputSource;

/**
 * First pipeline stage: walks a data model node and sends the matching XNI document events to the
 * next handler.
 */
public class DMtoInfosetScanner implements XMLDocumentScanner {
	
	// Namespace support

	public static final String XMLNS_NAMESPACE = 
		"http://www.w3.org/2000/xmlns/";
	public static final String XMLNS = "xmlns";
	
	// scanner xmlDocumentHandler
	// this component is the first of the pipeline, it does not have a predecessor, only a successor
	// so we only have XMLDocumentHandler, no XMLDocumentSource
	protected XMLDocumentHandler fDocumentHandler;
	
	// symbol table
	private SymbolTable fSymbolTable;
	
	private Node validationRoot;
	
	/**
	 * Used only to create sequences for namespace bookkeeping.
	 */
	private DatamodelManager manager = XQIQueryHandlerFactory.getInstance().getDatamodelManager();
	
	public void setSymbolTable(SymbolTable symbolTable) {
		fSymbolTable = symbolTable;
	}
	
	/**
	 * Input comes from the validation root, so the input source is ignored.
	 */
	public void setInputSource(XMLInputSource inputSource) 
	throws IOException	{
	}
	
	public void setValidationRoot(Node node) {
		validationRoot = node;
	}
	
	/**
	 * Emits the whole tree in one call whatever complete says, and always reports that the
	 * document is finished.
	 */
	public boolean scanDocument(boolean complete) 
		throws IOException, XNIException
	{
		XMLLocator ll = new SimpleLocator();
		// reset binds the xml and xmlns prefixes, which the validator looks up
		NamespaceSupport namespaceContext = new NamespaceSupport();
		namespaceContext.reset();
		fDocumentHandler.startDocument(ll, "UTF-8", namespaceContext, null);
		
		/*validationRoot can be a DocumentNode as well as an ElementNode!!!*/
		Sequence otherNS = manager.emptySequence();
		
		// A document node is unwrapped so that its children become top-level events.
		if (validationRoot instanceof DocumentNode){
			DocumentNode dn = (DocumentNode) validationRoot;
			Sequence children = dn.children();
			for (Item i: children) {
				DMtoInfoset(i, otherNS);
			}
		}
		else {
			DMtoInfoset(validationRoot, otherNS);
		}

		
		fDocumentHandler.endDocument(null);
		return true;
	}
	
	/**
	 * Only element nodes produce events; any other item passed here, including null, emits
	 * nothing. otherNS holds the parent's in-scope namespaces, so only new ones are declared
	 * again.
	 */
	private void DMtoInfoset(Item node, Sequence otherNS) {
		if (node instanceof ElementNode){
			ElementNode elNode = (ElementNode) node;
			Sequence childrenWSpace = elNode.children();
			
			Sequence attributes = elNode.attributes();
			Sequence namespaces = elNode.namespaceNodes();
			QName qn = elNode.nodeName();
			
			String localName = qn.getLocalPart();
			String nsName = qn.getNamespaceURI();
			
			String elementPrefixStr = null;
			String rawName = null;
			
			// calculate prefix and raw name of ElementNode
			elementPrefixStr = calculatePrefix(namespaces, nsName);

			rawName = getRawName(elementPrefixStr, localName);
			
			// we should insert this information into the SymbolTable (common Apache technique)
			if (elementPrefixStr != null){ 
				// XNI components compare names by identity, so every name string is taken from the
				// shared symbol table.
				elementPrefixStr = fSymbolTable.addSymbol(elementPrefixStr);
			}
			
			if (localName != null){
				localName = fSymbolTable.addSymbol(localName);
			}
			if (rawName != null){
				rawName = fSymbolTable.addSymbol(rawName);
			}
			// XNI names no namespace by null, not by the empty string
			if (nsName != null){
				nsName = nsName.length() == 0 ? null : fSymbolTable.addSymbol(nsName);
			}
			
			
			// make it a QName of Xerces datatype
			org.apache.xerces.xni.QName qName = new org.apache.xerces.xni.QName(elementPrefixStr,
					      				localName,
					      				rawName,
					      				nsName);
			
			// collect all attributes of the ElementNode, at this place
			// the in-scope namespaces are required
			XMLAttributes attrs = handleAttributes(attributes, namespaces);
			
			// add all new namespaces, that are not in the otherNS
			addNamespaceDeclarations(attrs, difference(namespaces, otherNS));
			
			// begin element
			fDocumentHandler.startElement(qName, attrs, null);
			
			for (int i = 0; i < childrenWSpace.size(); i++) {
								
				Item child = childrenWSpace.get(i);
				
				// if text node is found
				if (child instanceof TextNode) {
					
					TextNode textNode = (TextNode) child;
					// characters must be XS_String, so we transform it
					XS_String value = new XS_String(textNode.stringValue());
					// output buffer
					XMLStringBuffer buffer = new XMLStringBuffer();
					// put string value into buffer
					buffer.append(value.toString());
					// send characters to document handler
					fDocumentHandler.characters(buffer, null);
				}
				
				// any other child node
				else {
					// in recursion, these namespace declarations should not be declared again
					DMtoInfoset(child, namespaces);
				}			
			}
			// end element
			fDocumentHandler.endElement(qName, null);
		}
	}
	
	

	/**
	 * Every item must be an AttributeNode. All attributes get type CDATA and their string value as
	 * normalized value.
	 */
	private XMLAttributes handleAttributes(Sequence attributes,
			Sequence inScopeNS) {
		
		// attributes 
		XMLAttributes xmlAttributes = new XMLAttributesImpl();
		QName attributeQName;
		String attributeLocalName;
		String attributeNSname;
		String attributePrefixStr;
		String attributeRawName;
		String normalizedValueStr;
		org.apache.xerces.xni.QName xmlAttributeName = null;
		AttributeNode attributeNode = null;
		attributeQName = null;
		attributePrefixStr = null;
		attributeLocalName = null;
		attributeRawName = null;
		attributeNSname = null;
		normalizedValueStr = null;
		
		for (int i = 0; i < attributes.size(); i++) {
			attributeNode = (AttributeNode) attributes.get(i);
			
			// attribute name
			attributeQName = attributeNode.nodeName();
			
			attributeLocalName = attributeQName.getLocalPart();
			
			attributeNSname = attributeQName.getNamespaceURI();
			
			// calculate prefix 
			attributePrefixStr = calculatePrefix(inScopeNS, attributeNSname);

			// calculate raw name as "prefix:localName"
			attributeRawName = getRawName(attributePrefixStr, attributeLocalName);

			// we should insert this information into the SymbolTable (common Apache technique)
			if (attributePrefixStr != null){
				attributePrefixStr = fSymbolTable.addSymbol(attributePrefixStr);
			}

			if (attributeLocalName != null){
				attributeLocalName = fSymbolTable.addSymbol(attributeLocalName);
			}
			if (attributeRawName != null){
				attributeRawName = fSymbolTable.addSymbol(attributeRawName);
			}
			if (attributeNSname != null){
				attributeNSname = attributeNSname.length() == 0 ? null : fSymbolTable.addSymbol(attributeNSname);
			}
			
			// make attribute name a XNI QName
			xmlAttributeName = new org.apache.xerces.xni.QName(attributePrefixStr,
					attributeLocalName,
					attributeRawName,
					attributeNSname);
			
			
			// attribute value 
			normalizedValueStr = attributeNode.stringValue();
			
			// add attribute to list of attributes
			xmlAttributes.addAttribute(xmlAttributeName, "CDATA", normalizedValueStr);
		}
		
		return xmlAttributes; 
	}
	
	/**
	 * Each namespace node becomes an attribute in the XNI form: prefixed p gives prefix "xmlns",
	 * local part p, raw name "xmlns:p"; the default namespace gives no prefix, local part "xmlns",
	 * raw name "xmlns". The URI is always the xmlns namespace.
	 */
	private void addNamespaceDeclarations(XMLAttributes attrs, Sequence otherNS) {
		
		// String local names v. raw names. We try to use local names, but 
		// these are not possible for the default namespace. So those are raw names.

		// namespace declarations
		NamespaceNode namespaceNode = null;
		QName nsPrefix = null;
		String nsPrefixStr = null;
		String nsUriStr = null;
		org.apache.xerces.xni.QName nsAttributeName = null;
		String attributeRawname = null;
		String prefixStr = null;

		// each namespace node in the sequence is declared as an xmlns attribute
		for (int i = 0; i < otherNS.size(); i++) {

			namespaceNode = (NamespaceNode) otherNS.get(i);

			// calculate prefix of namespace declaration
			nsPrefix = namespaceNode.nodeName();
			nsPrefixStr = null;
			if (nsPrefix != null) {
				nsPrefixStr = nsPrefix.getLocalPart();
			}

			// calculate uri of namespace declaration
			nsUriStr = namespaceNode.stringValue();

			// calculate raw name
			attributeRawname = getRawName(XMLNS, nsPrefixStr);

			prefixStr = XMLNS;
			if (nsPrefixStr == null) {
				nsPrefixStr = XMLNS;
				prefixStr = null;
			}	
			
			// we should insert this information into the SymbolTable (common Apache technique)
			if (prefixStr != null){
				prefixStr = fSymbolTable.addSymbol(prefixStr);
			}
			if (nsPrefixStr != null){
				nsPrefixStr = fSymbolTable.addSymbol(nsPrefixStr);
			}
			if (attributeRawname != null){
				attributeRawname = fSymbolTable.addSymbol(attributeRawname);
			}
			
			// create attribute name object
			nsAttributeName = new org.apache.xerces.xni.QName(prefixStr,
					nsPrefixStr,
					attributeRawname,
					fSymbolTable.addSymbol(XMLNS_NAMESPACE));

			// add namespace declaration to attributes
			attrs.addAttribute(nsAttributeName, "CDATA", nsUriStr);

		}
	}
	
	/**
	 * Items of set1 not equal to any item of set2, in distinct document order. An empty set2
	 * returns all of set1. Quadratic in the sizes.
	 */
	private Sequence difference(Sequence set1, Sequence set2){ 

		Sequence result = manager.newSequence();
		Item item1 = null;
		Item item2 = null;
		boolean found;
		
		for (int i = 0; i < set1.size(); i++){
			item1 = set1.get(i);
			found = false;
			for (int j = 0; j<set2.size(); j++){
				item2 = set2.get(j);
				if (item2.equals(item1)){
					found = true;
					break;
				}
			}
			if (found == false){
				result.add(item1);
			}			
		}
		
		result = result.distinctDocOrder();
		
		return result;
	
	}
	
	/* Calculates the prefix of the namespace, if it is a namespace in-scope,
	 * if not so, null is returned as prefix
	 */
	private String calculatePrefix(Sequence inscopeNS, String nsName) {

		NamespaceNode namespaceDeclaration = null;
		String prefix = null;
		String namespace = null;
		QName prefixQName = null;

		// The first declaration with a matching URI and a name wins. With none, the prefix is null
		// and the raw name equals the local name.
		for (int i = 0; i < inscopeNS.size(); i++) {
			namespaceDeclaration = (NamespaceNode) inscopeNS.get(i);

			namespace = namespaceDeclaration.stringValue();

			namespace = namespace.toString();

			prefixQName = namespaceDeclaration.nodeName();

			if (namespace.equals(nsName)) {
				if (prefixQName != null) {
					prefix = prefixQName.toString();
					break;
				}
			}
		}
		return prefix;
	}

	private String getLocalName(XS_QName qName){
		
		XS_NCName xsncn = qName.getLocalName();
		String localName = null;
		if (xsncn != null){
			localName = xsncn.toString();
		}
		return localName;
	}
	
private String getNSName(XS_QName qName){
		
	XS_AnyURI xsaurl = qName.getNamespaceName();
		String nsName = null;
		if (xsaurl != null){
			nsName = xsaurl.toString();
		}
		return nsName;
	}

	/**
	 * Example: ("xs", "item") gives "xs:item", (null, "item") gives "item", ("xmlns", null) gives
	 * "xmlns".
	 */
	private String getRawName(String prefix, String localName) {
		String rawName = null;
		
		if (prefix != null){
			if (localName != null) {
				rawName = prefix + ":" + localName;
			} else {
				rawName = prefix;
			}
		}
		else{
			rawName = localName;
		}
		
		
		return rawName;
	}

	public void setDocumentHandler(XMLDocumentHandler documentHandler) {
		fDocumentHandler = documentHandler;
		
	}

	public XMLDocumentHandler getDocumentHandler() {
		return fDocumentHandler;
	}
	
}
