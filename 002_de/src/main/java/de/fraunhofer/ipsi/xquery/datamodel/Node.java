package de.fraunhofer.ipsi.xquery.datamodel;

import de.fraunhofer.ipsi.util.BidirectedEnvironment;

import javax.xml.namespace.QName;

/**
 * Extends the raw Comparable, so compareTo accepts any Object; node identity itself goes through
 * getRef.
 */
public interface Node extends Item, Comparable {

    //Zugriffsmethoden fuer forward-Zugriff :
    public String baseUri();
    public QName nodeName(); //typed name??
    /**
     * To reach the top of the content tree, root() gives it directly rather than walking parent()
     * repeatedly.
     */
    public Node parent();
    public Sequence typedValue();  // return Sequence containing exactly one AtomicValue
    public Sequence children();           //child nodes of element node; one text node for textnode; empty sequenz for other node kinds
    public String documentUri(); // nur fuer document node, sonst leerer string
    public Boolean isId();
    public Boolean isIdrefs();
    public Sequence attributes();         //attribute nodes of element node; empty sequenz for other node kinds; implementation defined order; no duplicates
    public BidirectedEnvironment<String,String> namespaceBindings();    //prefix to namespace map for element node; empty map for other node kinds; guaranteed to contain namespace binding for prefix "xml"
    public Sequence namespaceNodes();    // empty seq for now
    public Boolean nilled(); // for element nodes; for other nodes false    //erstmal nicht behandeln; einfach immer false zurueckgeben !!!
    public String nodeKind();         //return "document", "element", "attribute" etc.
    public Node root();               // root of content tree; no error or warning for non-content nodes
    
    //fuer node identity
    public NodeRef getRef();
   
    // nur fuer Membership in der Xquery-Datamodel-Instance notwendig
    public Boolean isReferenced();
    // whether the node is a copy made by a constructor
    public Boolean isCopy();
    
    // zum Nachschlagen der unparsed-entity methode :
    public String unparsedEntityPublicId(String entityName);
    /**
     * Both lookups take the entity name, and the public and system ids are queried separately.
     */
    public String unparsedEntitySystemId(String entityName);
}
