/*
 * Comment node of the data model that holds its text. Its string value is that text, its typed
 * value wraps the text as an xs:string atomic value, and its base URI is taken from the parent
 * when there is one.
 */
package de.fraunhofer.ipsi.ipsixq.datamodel;

import de.fraunhofer.ipsi.xpathDatatypes.XS_String;
import de.fraunhofer.ipsi.xquery.datamodel.CommentNode;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

public class DM_CommentNode extends DM_Node implements CommentNode {

	private final String content;

	protected static final String kind = "comment";

	protected DM_CommentNode(final String content) {
		super();
		this.content = content;
	}

	// Item-Methoden

	public String nodeKind() {
		return kind;
	}

	// Node-Methoden

	public String baseUri() {
		if( parent() != null ) {
			return parent().baseUri();
		} else {
			// Es gibt keine Basisuri
			return null;
		}
	}

	public String stringValue() {
		return content;

	}

	public Sequence typedValue() {
		return manager
				.newAtomicValue( new XS_String( stringValue() ) );
	}

	public boolean deepEquals(final Sequence other) {
		boolean result = false;
		if( other instanceof CommentNode ) {
			CommentNode node = (CommentNode) other;
			// Only the text is compared, so two comments with the same content are deep-equal
			// whatever their parents.
			if( this.stringValue().equals( node.stringValue() ) ) {
				result = true;
			}
		}
		return result;
	}

	public Boolean isReferenced() {
		return null;
    }

	@Override
	public Object clone() {
		// The copy is built from the content alone, so this method does not give it this node's
		// parent.
		DM_CommentNode result = new DM_CommentNode( content );
		return result;
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();

		result.append( "<!--" ).append( content.toString() ).append( "-->" );

		return result.toString();
	}
}
