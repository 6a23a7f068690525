/*
 * Adapter that takes SAX content and lexical callbacks and forwards each one as the matching XNI
 * call to the next pipeline stage in fDocumentHandler, acting as that stage's document source.
 * Before any event arrives, reset must supply the symbol table and namespace context from its
 * component manager. Prefix mappings wait in TempNSStore until the next startElement, which pushes
 * a namespace context and declares them there, and endElement pops it again. The same QName,
 * XMLString and XMLAttributes objects are refilled on every call, so their contents hold only
 * during the forwarded call.
 */
package de.fraunhofer.ipsi.bridges.annotator;

import java.util.ArrayList;

import org.apache.xerces.impl.xs.util.SimpleLocator;
import org.apache.xerces.util.NamespaceSupport;
import org.apache.xerces.util.SymbolTable;
import org.apache.xerces.util.XMLAttributesImpl;
import org.apache.xerces.xni.NamespaceContext;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLDocumentHandler;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.XMLString;
import org.apache.xerces.xni.parser.XMLComponent;
import org.apache.xerces.xni.parser.XMLComponentManager;
import org.apache.xerces.xni.parser.XMLConfigurationException;
import org.apache.xerces.xni.parser.XMLDocumentSource;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;

/**
 * Feeds SAX events into an XNI document pipeline.
 */
public class SAX2XNI implements ContentHandler, LexicalHandler, XMLDocumentSource, XMLComponent {
	/** Symbol table property (value: "http://apache.org/xml/properties/internal/symbol-table"). */
    protected static final String SYMBOL_TABLE =
        "http://apache.org/xml/properties/internal/symbol-table";

    /** Namespace context property (value: "http://apache.org/xml/properties/internal/namespace-context"). */
    protected static final String NAMESPACE_CONTEXT =
        "http://apache.org/xml/properties/internal/namespace-context";

    /** Symbol table. */
    private SymbolTable      fSymbolTable;
    /**
     * Next pipeline stage; every forwarded event goes here, so it must be set before the first
     * event.
     */
    private XMLDocumentHandler fDocumentHandler;
    
    private QName fQName = new QName();
    /**
     * Holds a fixed position until setDocumentLocator replaces it.
     */
    private XMLLocator fLocator = new SimpleLocator();
    private NamespaceContext fNamespaceContext;
    private TempNSStore fTempNSStore;
    
    private XMLString fString = new XMLString();
    private XMLAttributes fAttributes = new XMLAttributesImpl();
    
    //
    // Constructors
    //

    public SAX2XNI() {
        fTempNSStore = new TempNSStore();
    }
    
    public void setDocumentHandler(XMLDocumentHandler documentHandler) {
        fDocumentHandler = documentHandler;
	}

	public XMLDocumentHandler getDocumentHandler() {
		return fDocumentHandler;
	}
    
    /**
     * Copies the locator's current ids, line and column into a SimpleLocator, so later positions
     * from the SAX source are not tracked.
     */
    public void setDocumentLocator(Locator locator) {
    	fLocator = 
    		new SimpleLocator(
    					locator.getPublicId(),
    					locator.getSystemId(),
    					locator.getLineNumber(),
    					locator.getColumnNumber()
    					);
    }

    /**
     * Always declares UTF-8 as the encoding, whatever the source used, and passes the shared
     * namespace context so later stages see the bindings declared in startElement.
     */
    public void startDocument() throws SAXException {
    	fDocumentHandler.startDocument(fLocator,
    			"UTF-8",//encoding
    			fNamespaceContext,//namespace context
    			null //XMLDeclParameterAugmentations
    			);
    }

    public void endDocument() throws SAXException {
    	fDocumentHandler.endDocument(null);
    }

    /**
     * SAX reports mappings before the element that declares them, so they are held until
     * startElement; both strings are interned through the symbol table first.
     */
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
   		fTempNSStore.add(fSymbolTable.addSymbol(prefix),fSymbolTable.addSymbol(uri));
    }

    /**
     * Nothing to undo here, because endElement's popContext drops the bindings the element
     * declared.
     */
    public void endPrefixMapping(String prefix) throws SAXException {
    }

    /**
     * Pushes a fresh context before declaring, so the bindings are scoped to this element. It then
     * empties the buffer so they do not leak to a later sibling. For <a xmlns:x="u">, the buffered
     * pair (x, u) is declared inside a's context.
     */
    public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) throws SAXException {
    	fNamespaceContext.pushContext();
   		for (int i = 0; i < fTempNSStore.size(); i++) {
    		fNamespaceContext.declarePrefix(fTempNSStore.getPrefix(i),fTempNSStore.getNamespace(i));
    	}
    	fTempNSStore.reset();
    	prepareQName(fQName,localName,qName,namespaceURI);
    	prepareFAttributes(attributes);
    	fDocumentHandler.startElement(fQName,fAttributes,null);
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
    	prepareQName(fQName,localName,qName,namespaceURI);
    	// Pops only after the end tag is forwarded, so the handler still sees the element's own
    	// bindings.
    	fDocumentHandler.endElement(fQName,null);
    	fNamespaceContext.popContext();
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
    	fString.setValues(ch,start,length);
    	fDocumentHandler.characters(fString,null);
    }

    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    	fString.setValues(ch,start,length);
    	fDocumentHandler.ignorableWhitespace(fString,null);
    }

    public void processingInstruction(String target, String data) throws SAXException {
    	// XMLString wraps a char range, so the data string is first copied into a new array.
    	fString.setValues(data.toCharArray(),0,data.length());
    	fDocumentHandler.processingInstruction(target,fString,null);
    }

    /**
     * Skipped entities, DTD boundaries and entity boundaries are dropped; only CDATA boundaries
     * and comments are passed on.
     */
    public void skippedEntity(String name) throws SAXException {
    }

    public void comment(char[] ch, int start, int length) throws SAXException {
    	fString.setValues(ch,start,length);
    	fDocumentHandler.comment(fString,null);
    }

    public void endCDATA() throws SAXException {
    	fDocumentHandler.endCDATA(null);
    }

    public void endDTD() throws SAXException {
    }

    public void endEntity(String name) throws SAXException {
    }

    public void startCDATA() throws SAXException {
    	fDocumentHandler.startCDATA(null);
    }

    public void startDTD(String name, String publicId, String systemId) throws SAXException {
    }

    public void startEntity(String name)throws SAXException {
    }
    
    /**
     * The prefix is the text before the first colon of the qualified name, or the empty string;
     * every string is interned in the symbol table, and an empty namespace URI becomes null. For
     * qName "xs:element" the prefix is "xs"; for "item" with URI "" the prefix is "" and the URI
     * null.
     */
    private void prepareQName(QName name, String localName, String qName, String namespaceURI) {
    	int colonIndex = qName.indexOf(":");
    	String prefix = colonIndex != -1 ? fSymbolTable.addSymbol(qName.substring(0,colonIndex)) : fSymbolTable.addSymbol(""); 
    	localName     = localName != null ? fSymbolTable.addSymbol(localName) : null;
    	qName         = qName     != null ? fSymbolTable.addSymbol(qName) : null;
    	namespaceURI  = namespaceURI != null && !"".equals(namespaceURI) ? fSymbolTable.addSymbol(namespaceURI) : null;
		name.setValues(prefix, localName, qName, namespaceURI);
    }
    
    /**
     * Clears the previous element's attributes and builds a separate QName per attribute, leaving
     * the element's fQName untouched.
     */
    private void prepareFAttributes(Attributes attributes) {
    	QName qName = null;
    	fAttributes.removeAllAttributes();
    	for (int i = 0; i < attributes.getLength(); i++) {
    		qName = new QName();
    		prepareQName(qName,attributes.getLocalName(i),attributes.getQName(i),attributes.getURI(i));
    		fAttributes.addAttribute(qName,attributes.getType(i),attributes.getValue(i));
    	}
    }
    
	/**
	 * Reads the two shared objects from the component manager; SAXInputConfiguration registers
	 * this component, so its reset supplies them.
	 */
	public void reset(XMLComponentManager componentManager) throws XMLConfigurationException {
		fSymbolTable      = (SymbolTable)componentManager.getProperty(SYMBOL_TABLE);
        fNamespaceContext = (NamespaceContext)componentManager.getProperty(NAMESPACE_CONTEXT);
	}

	public String[] getRecognizedFeatures() {
		return new String[0];
	}

	public void setFeature(String featureID, boolean feature) throws XMLConfigurationException {
	}

	/**
	 * Listing these two lets the component manager hand them over in reset.
	 */
	public String[] getRecognizedProperties() {
		String[] result = { SYMBOL_TABLE, NAMESPACE_CONTEXT };
		return result;
	}


	/**
	 * Ignored, because the properties are read only in reset.
	 */
	public void setProperty(String propertyID, Object property) throws XMLConfigurationException {
	}

	public Boolean getFeatureDefault(String featureID) {
		return Boolean.FALSE;
	}

	/**
	 * Fresh defaults for the two recognized properties; any other ID has none.
	 */
	public Object getPropertyDefault(String propertyID) {
		if (NAMESPACE_CONTEXT.equals(propertyID)) {
			return new NamespaceSupport();	
		} else if (SYMBOL_TABLE.equals(propertyID)) {
			return new SymbolTable();
		}
		return null;
	}
        
    //
    // Protected classes
    //
    
    /**
     * namespace support 
     */
    protected class TempNSStore {
        /** initial size of the prefix and namespace array */
        protected static final int INITIAL_SIZE = 10;

        /** prefixes */
        protected ArrayList prefixes = new ArrayList(INITIAL_SIZE);

        /** namespaces */
        protected ArrayList namespaces = new ArrayList(INITIAL_SIZE);

        protected int size() {
            return prefixes.size();
        }

        /**
         * The two lists stay parallel, with index i in both forming one binding, so entries are
         * always added and cleared together.
         */
        protected void add(String prefix,String namespace) {
            prefixes.add(prefix);
            namespaces.add(namespace);
        }

        protected String getPrefix(int i) {
            return (String)prefixes.get(i);
        }

        protected String getNamespace(int i) {
            return (String)namespaces.get(i);
        }

        protected void reset() {
        	prefixes.clear();
        	namespaces.clear();
        }    
    } 
}
