/*
 * A document node over a DOM document that carries a source reference. Its child sequence is built
 * on the first call and cached, and it passes that source on so child elements come back as
 * PDOM-backed nodes that can yield references.
 */
package de.fraunhofer.ipsi.ipsixq.datamodel.pdom;

import de.fraunhofer.ipsi.ipsixq.datamodel.dom.DM_DocumentNodeDom;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

import org.w3c.dom.Document;

public class DM_DocumentNodePDom extends DM_DocumentNodeDom {

    private final SourceRef source;

    public DM_DocumentNodePDom(String uri, Document doc, SourceRef pdom) {
        super(uri, doc, null);
        this.source = pdom;
    }


    public Sequence children() {
        if (children == null) {
            // The fresh namespace environment from the manager is the starting scope for top-level
            // elements. Later calls return the same cached sequence.
            children = new SequenceImplPDom(this, doc.getChildNodes(),
                    manager.newNamespaceEnvironment(), source);
        }
        return children;
    }

    public Object clone() {
        return new DM_DocumentNodePDom(baseUri(), doc, source);
    }

}
