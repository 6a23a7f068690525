/*
 * An element node over a DOM element that hands its source reference to every node it creates:
 * children, parent and clone. It can also turn itself into a persistent reference through that
 * source. The parent is not stored; it is rebuilt from the DOM on each call, so two calls give
 * distinct but equivalent objects.
 */
package de.fraunhofer.ipsi.ipsixq.datamodel.pdom;

import de.fraunhofer.ipsi.ipsixq.datamodel.dom.DM_ElementNodeDom;
import de.fraunhofer.ipsi.util.BidirectedEnvironment;
import de.fraunhofer.ipsi.xquery.datamodel.Node;
import de.fraunhofer.ipsi.xquery.datamodel.NodeRef;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DM_ElementNodePDom extends DM_ElementNodeDom {

    private final SourceRef source;

    public DM_ElementNodePDom(Element elem,
                              BidirectedEnvironment<String, String> env, SourceRef pdom) {
        super(elem, env);
        this.source = pdom;
    }

    public Sequence children() {
        if (children == null) {
            children = new SequenceImplPDom(this, element.getChildNodes(),
                    namespaceBindings(), source);
        }
        return children;
    }

    /**
     * The parent element reuses this element's namespace bindings. Any other parent is treated as
     * a document and gets a null base URI. A detached element has no DOM parent and gives null.
     */
    public Node parent() {
        Node result = null;
        org.w3c.dom.Node parent = element.getParentNode();
        if (parent != null) {
            if (parent instanceof Element) {
                result = new DM_ElementNodePDom((Element) parent,
                        namespaceBindings(), source);
            } else {
                result = new DM_DocumentNodePDom(null, (Document) parent, source);
            }
        }
        return result;
    }

    /**
     * Parent links always come from the DOM, so the setParent call made by SequenceImplPDom.get
     * has no effect here.
     */
    public void setParent(Node parent) {
        // no op
    }

    public Object clone() {
        return new DM_ElementNodePDom(element, namespaceBindings(), source);
    }

    /**
     * The id comes from the source's getNodeId, so the same element always maps to the same
     * reference value.
     */
    public NodeRef getRef() {
        return new NodeRefPDom(source, element, namespaceBindings());
    }

}
