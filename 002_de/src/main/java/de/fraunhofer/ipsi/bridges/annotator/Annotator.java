package de.fraunhofer.ipsi.bridges.annotator;

import org.apache.xerces.impl.Constants;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.NamespaceContext;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLDocumentHandler;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.XMLResourceIdentifier;
import org.apache.xerces.xni.XMLString;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLDocumentFilter;
import org.apache.xerces.xni.parser.XMLDocumentSource;
import org.apache.xerces.xs.AttributePSVI;
import org.apache.xerces.xs.ElementPSVI;
import org.apache.xerces.xs.ItemPSVI;
import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSTypeDefinition;

/**
 * Document filter placed right behind the schema validator. It passes every event on and writes
 * the schema types the validator assigned onto the elements, as attributes in the annotation
 * namespace: TYPE holds the element's type, ATTRIBUTE_TYPES the types of its attributes. Type
 * names are written as "{namespace}local"; anonymous types get the names that
 * constructAnonymousElementTypeName and constructAnonymousAttributeTypeName make, the same the
 * schema import uses.
 */
public class Annotator implements XMLDocumentFilter {

	public static final String NAMESPACE = "http://ipsi.fraunhofer.de/xq/annotation";

	private static final String PREFIX = "xqa";

	/** local name of the element type annotation */
	public static final String TYPE = "type";

	/** local name of the annotation of the attribute types: "{ns}attr={ns}type" separated by spaces */
	public static final String ATTRIBUTE_TYPES = "attributeTypes";

	private static final String XMLNS_URI = "http://www.w3.org/2000/xmlns/";

	protected XMLDocumentHandler fDocumentHandler;

	protected XMLDocumentSource fDocumentSource;

	protected NamespaceContext fNamespaceContext;

	/**
	 * Name of the anonymous type of an element declaration: the element's name, for a local
	 * declaration preceded by the name of the enclosing type.
	 */
	public static String constructAnonymousElementTypeName(XSElementDeclaration decl) {
		return "anonymous." + enclosing(decl.getEnclosingCTDefinition()) + decl.getName();
	}

	/**
	 * Name of the anonymous type of an attribute declaration, made like the element one.
	 */
	public static String constructAnonymousAttributeTypeName(XSAttributeDeclaration decl) {
		return "anonymous.attribute." + enclosing(decl.getEnclosingCTDefinition()) + decl.getName();
	}

	private static String enclosing(XSComplexTypeDefinition type) {
		if (type == null) {
			return "";
		}
		return (type.getAnonymous() ? "anonymous" : type.getName()) + ".";
	}

	private static String clark(String namespace, String local) {
		return (namespace == null || namespace.length() == 0) ? local : "{" + namespace + "}" + local;
	}

	/**
	 * The type the validator assigned, or null if there is none. At the start of an element the
	 * outcome of its validation is not known yet, so only attributes are checked for having been
	 * validated.
	 */
	private static String typeName(ItemPSVI psvi, XSElementDeclaration elem, XSAttributeDeclaration attr) {
		if (psvi == null || (elem == null && psvi.getValidationAttempted() == ItemPSVI.VALIDATION_NONE)) {
			return null;
		}
		XSTypeDefinition type = psvi.getTypeDefinition();
		if (type == null) {
			return null;
		}
		if (!type.getAnonymous() && type.getName() != null) {
			return clark(type.getNamespace(), type.getName());
		}
		if (elem != null) {
			return clark(type.getNamespace(), constructAnonymousElementTypeName(elem));
		}
		if (attr != null) {
			return clark(type.getNamespace(), constructAnonymousAttributeTypeName(attr));
		}
		return null;
	}

	/**
	 * Adds the annotation attributes (and the declaration of their prefix) to the attributes of
	 * an element.
	 */
	protected void annotate(XMLAttributes attributes, Augmentations augs) {
		ElementPSVI elementPSVI = augs == null ? null : (ElementPSVI) augs.getItem(Constants.ELEMENT_PSVI);
		String elementType = elementPSVI == null ? null
				: typeName(elementPSVI, elementPSVI.getElementDeclaration(), null);
		StringBuffer attributeTypes = new StringBuffer();
		for (int i = 0; i < attributes.getLength(); i++) {
			Augmentations attrAugs = attributes.getAugmentations(i);
			AttributePSVI attrPSVI = attrAugs == null ? null : (AttributePSVI) attrAugs.getItem(Constants.ATTRIBUTE_PSVI);
			String type = attrPSVI == null ? null
					: typeName(attrPSVI, null, attrPSVI.getAttributeDeclaration());
			if (type != null && !XMLNS_URI.equals(attributes.getURI(i))) {
				if (attributeTypes.length() > 0) {
					attributeTypes.append(" ");
				}
				attributeTypes.append(clark(attributes.getURI(i), attributes.getLocalName(i))).append("=").append(type);
			}
		}
		if (elementType == null && attributeTypes.length() == 0) {
			return;
		}
		// declared where it is not in scope yet: as attribute for DOM builders, in the namespace
		// context for SAX (start of prefix mapping)
		if ((fNamespaceContext == null || !NAMESPACE.equals(fNamespaceContext.getURI(PREFIX)))
				&& attributes.getIndex("xmlns:" + PREFIX) < 0) {
			if (fNamespaceContext != null) {
				fNamespaceContext.declarePrefix(PREFIX, NAMESPACE.intern());
			}
			attributes.addAttribute(new QName("xmlns".intern(), PREFIX.intern(), ("xmlns:" + PREFIX).intern(), XMLNS_URI.intern()),
					"CDATA", NAMESPACE);
		}
		if (elementType != null) {
			attributes.addAttribute(new QName(PREFIX.intern(), TYPE.intern(), (PREFIX + ":" + TYPE).intern(), NAMESPACE.intern()),
					"CDATA", elementType);
		}
		if (attributeTypes.length() > 0) {
			attributes.addAttribute(new QName(PREFIX.intern(), ATTRIBUTE_TYPES.intern(), (PREFIX + ":" + ATTRIBUTE_TYPES).intern(),
					NAMESPACE.intern()), "CDATA", attributeTypes.toString());
		}
	}

	// XMLDocumentSource

	public void setDocumentHandler(XMLDocumentHandler handler) {
		fDocumentHandler = handler;
	}

	public XMLDocumentHandler getDocumentHandler() {
		return fDocumentHandler;
	}

	// XMLDocumentHandler

	public void setDocumentSource(XMLDocumentSource source) {
		fDocumentSource = source;
	}

	public XMLDocumentSource getDocumentSource() {
		return fDocumentSource;
	}

	public void startDocument(XMLLocator locator, String encoding, NamespaceContext namespaceContext, Augmentations augs)
			throws XNIException {
		fNamespaceContext = namespaceContext;
		if (fDocumentHandler != null)
			fDocumentHandler.startDocument(locator, encoding, namespaceContext, augs);
	}

	public void xmlDecl(String version, String encoding, String standalone, Augmentations augs) throws XNIException {
		if (fDocumentHandler != null)
			fDocumentHandler.xmlDecl(version, encoding, standalone, augs);
	}

	public void doctypeDecl(String rootElement, String publicId, String systemId, Augmentations augs) throws XNIException {
		if (fDocumentHandler != null)
			fDocumentHandler.doctypeDecl(rootElement, publicId, systemId, augs);
	}

	public void comment(XMLString text, Augmentations augs) throws XNIException {
		if (fDocumentHandler != null)
			fDocumentHandler.comment(text, augs);
	}

	public void processingInstruction(String target, XMLString data, Augmentations augs) throws XNIException {
		if (fDocumentHandler != null)
			fDocumentHandler.processingInstruction(target, data, augs);
	}

	public void startElement(QName element, XMLAttributes attributes, Augmentations augs) throws XNIException {
		annotate(attributes, augs);
		if (fDocumentHandler != null)
			fDocumentHandler.startElement(element, attributes, augs);
	}

	public void emptyElement(QName element, XMLAttributes attributes, Augmentations augs) throws XNIException {
		annotate(attributes, augs);
		if (fDocumentHandler != null)
			fDocumentHandler.emptyElement(element, attributes, augs);
	}

	public void startGeneralEntity(String name, XMLResourceIdentifier identifier, String encoding, Augmentations augs)
			throws XNIException {
		if (fDocumentHandler != null)
			fDocumentHandler.startGeneralEntity(name, identifier, encoding, augs);
	}

	public void textDecl(String version, String encoding, Augmentations augs) throws XNIException {
		if (fDocumentHandler != null)
			fDocumentHandler.textDecl(version, encoding, augs);
	}

	public void endGeneralEntity(String name, Augmentations augs) throws XNIException {
		if (fDocumentHandler != null)
			fDocumentHandler.endGeneralEntity(name, augs);
	}

	public void characters(XMLString text, Augmentations augs) throws XNIException {
		if (fDocumentHandler != null)
			fDocumentHandler.characters(text, augs);
	}

	public void ignorableWhitespace(XMLString text, Augmentations augs) throws XNIException {
		if (fDocumentHandler != null)
			fDocumentHandler.ignorableWhitespace(text, augs);
	}

	public void endElement(QName element, Augmentations augs) throws XNIException {
		if (fDocumentHandler != null)
			fDocumentHandler.endElement(element, augs);
	}

	public void startCDATA(Augmentations augs) throws XNIException {
		if (fDocumentHandler != null)
			fDocumentHandler.startCDATA(augs);
	}

	public void endCDATA(Augmentations augs) throws XNIException {
		if (fDocumentHandler != null)
			fDocumentHandler.endCDATA(augs);
	}

	public void endDocument(Augmentations augs) throws XNIException {
		if (fDocumentHandler != null)
			fDocumentHandler.endDocument(augs);
	}
}
