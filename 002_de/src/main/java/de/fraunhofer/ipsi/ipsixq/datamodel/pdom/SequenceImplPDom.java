/*
 * A lazy view of a DOM child list as a data-model sequence. get() wraps one DOM node per call in
 * the matching data-model node type: elements become PDOM-backed nodes carrying the source, and
 * other kinds get the plain DOM wrappers. When the owner is a document node, the document type
 * child is hidden, and size and positions are shifted so callers never see it.
 */
package de.fraunhofer.ipsi.ipsixq.datamodel.pdom;

import de.fraunhofer.ipsi.ipsixq.datamodel.AlreadySetException;
import de.fraunhofer.ipsi.ipsixq.datamodel.DM_AttributeNode;
import de.fraunhofer.ipsi.ipsixq.datamodel.DM_CommentNode;
import de.fraunhofer.ipsi.ipsixq.datamodel.DM_ElementNode;
import de.fraunhofer.ipsi.ipsixq.datamodel.DM_Node;
import de.fraunhofer.ipsi.ipsixq.datamodel.DM_ProcessingInstructionNode;
import de.fraunhofer.ipsi.ipsixq.datamodel.DM_TextNode;
import de.fraunhofer.ipsi.ipsixq.datamodel.dom.DM_AttributeNodeDom;
import de.fraunhofer.ipsi.ipsixq.datamodel.dom.DM_CommentNodeDom;
import de.fraunhofer.ipsi.ipsixq.datamodel.dom.DM_ProcessingInstructionNodeDom;
import de.fraunhofer.ipsi.ipsixq.datamodel.dom.DM_TextNodeDom;
import de.fraunhofer.ipsi.ipsixq.datamodel.sequence.MultivaluedSequence;
import de.fraunhofer.ipsi.util.BidirectedEnvironment;
import de.fraunhofer.ipsi.xquery.datamodel.DocumentNode;
import de.fraunhofer.ipsi.xquery.datamodel.Item;
import de.fraunhofer.ipsi.xquery.datamodel.Node;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public class SequenceImplPDom extends MultivaluedSequence {

    /**
     * The owner is handed to each created node as its parent. The env and source go to created
     * elements and attributes.
     */
    private final Node parent;
    private final NodeList values;
    private final BidirectedEnvironment<String, String> env;
    private final SourceRef source;


    public SequenceImplPDom(Node parent, NodeList nodes,
                            BidirectedEnvironment<String, String> env, SourceRef pdom) {
        this.parent = parent;
        this.values = nodes;
        this.env = env;
        this.source = pdom;
    }

    /**
     * The doctype position is rescanned on every call. This keeps get consistent with size, but it
     * costs a pass over the child list each time.
     */
    public Item get(int pos) {
        DM_Node result = null;
        int doctype = doctype();
        // Positions at or after the doctype shift up by one. For example, with children [comment,
        // doctype, element], doctype() is 1, get(0) reads item 0 and get(1) reads item 2.
        org.w3c.dom.Node nodeResult = this.values.item(doctype >= 0 && pos >= doctype ? pos + 1 : pos);
        // CDATA sections are wrapped as text nodes, because a DOM CDATASection is a Text.
        if (nodeResult.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
            DM_ElementNode elem = new DM_ElementNodePDom((Element) nodeResult, env, source);
            result = elem;
        } else if (nodeResult.getNodeType() == org.w3c.dom.Node.TEXT_NODE
                || nodeResult.getNodeType() == org.w3c.dom.Node.CDATA_SECTION_NODE) {
            DM_TextNode textNode = new DM_TextNodeDom((Text) nodeResult);
            result = textNode;
        } else if (nodeResult.getNodeType() == org.w3c.dom.Node.ATTRIBUTE_NODE) {
            DM_AttributeNode attr = new DM_AttributeNodeDom((Attr) nodeResult, env);
            result = attr;
        } else if (nodeResult.getNodeType() == org.w3c.dom.Node.COMMENT_NODE) {
            DM_CommentNode comment = new DM_CommentNodeDom((Comment) nodeResult);
            result = comment;
        } else if (nodeResult.getNodeType() == org.w3c.dom.Node.PROCESSING_INSTRUCTION_NODE) {
            DM_ProcessingInstructionNode processingInstruction = new DM_ProcessingInstructionNodeDom((ProcessingInstruction) nodeResult);
            result = processingInstruction;
        }

        // Node kinds not handled above end here with an exception that names the node.
        if (result == null) {
            throw new NullPointerException(("Could not create node for: ") + nodeResult);
        }
        // A failed parent assignment is only printed, and the node is still returned.
        try {
            result.setParent(parent);
        } catch (AlreadySetException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * With the example [comment, doctype, element], the size is 3 - 1 = 2. Outside a document
     * node, nothing is subtracted.
     */
    public int size() {
        return this.values.getLength() - (doctype() >= 0 ? 1 : 0);
    }

    /**
     * Position of the document type node in a document's child list, or -1. The data model has
     * no such node, so the items skip it.
     */
    private int doctype() {
        int result = -1;
        if (parent instanceof DocumentNode) {
            // The loop stops at the first doctype it finds. Only one node is ever skipped.
            for (int i = 0; i < this.values.getLength() && result < 0; i++) {
                if (this.values.item(i).getNodeType() == org.w3c.dom.Node.DOCUMENT_TYPE_NODE) {
                    result = i;
                }
            }
        }
        return result;
    }

    /**
     * A DOM child list is already distinct and in document order, so no copy or sort is needed.
     */
    public Sequence distinctDocOrder() {
        return this;
    }

    public Object clone() {
        Sequence result = new SequenceImplPDom(this.parent, this.values,
                this.env, this.source);

        return result;
    }


    /**
     * Only the underlying NodeList is compared. The parent, env and source are not.
     */
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof SequenceImplPDom) {
            SequenceImplPDom other = (SequenceImplPDom) o;
            if (other.values.equals(this.values)) {
                result = true;
            }
        }

        return result;
    }
}
