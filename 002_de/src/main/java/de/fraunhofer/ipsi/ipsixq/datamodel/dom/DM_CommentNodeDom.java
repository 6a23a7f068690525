/*
 * Wraps a DOM comment: its text is copied at construction, and identity is the DOM Comment, so all
 * wrappers of one comment are equal.
 */
package de.fraunhofer.ipsi.ipsixq.datamodel.dom;

import de.fraunhofer.ipsi.ipsixq.datamodel.DM_CommentNode;

import org.w3c.dom.Comment;

/**
 * Comment node over a DOM comment.
 */
public class DM_CommentNodeDom extends DM_CommentNode
{
	private final Comment comment;

	public DM_CommentNodeDom( Comment comment )
	{
		super( comment.getData() );
		this.comment = comment;
	}

	protected Object identity()
	{
		return comment;
	}
}
