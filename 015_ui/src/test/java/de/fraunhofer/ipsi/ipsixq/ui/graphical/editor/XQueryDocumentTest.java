/*
 * Runs the editor's scanner over a query that has FLWOR clauses, nested comments, a number, a
 * direct element with an attribute value template, an entity reference and an XML comment. It
 * records each token's text, kind and lexical state, and checks that the highlighting context has
 * a style for every token.
 */
package de.fraunhofer.ipsi.ipsixq.ui.graphical.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class XQueryDocumentTest implements XQueryConstants {

	@Test
	public void scannerGivesTheKindsAndStatesOfASampleQueryAllWithAStyle() throws Exception {
		String query = "for $b in doc(\"b.xml\")//book (: a (: nested :) comment :)\n"
				+ "where $b/price < 1.5e2 return <cheap a=\"x{1}\">{$b/title}&amp;<!--c--></cheap>";
		XQueryDocument doc = new XQueryDocument();
		doc.insertString(0, query, null);
		XQueryDocument.Scanner scanner = doc.createScanner();
		scanner.setRange(0, doc.getLength());
		XQueryContext context = new XQueryContext();

		List<String> tokens = new ArrayList<String>();
		int end = 0;
		// Each token's text is the slice from the previous token's end offset to this one's, so
		// tokens must tile the document without gaps.
		while (end < doc.getLength()) {
			scanner.getNextToken();
			Token t = scanner.getCurrentToken();
			assertNotNull(context.getStyleForToken(t, scanner.getCurrentLexicalState()));
			// Whitespace tokens are left out of the list, but they still move end forward.
			if (t.kind != S)
				tokens.add(query.substring(end, scanner.getEndOffset()) + " " + t.kind + "/" + scanner.getCurrentLexicalState());
			end = scanner.getEndOffset();
		}
		// Each entry is the token text, then its kind and lexical state as the scanner reports
		// them. Text slices keep their surrounding blanks, as in the comment body " a ".
		assertEquals("[for 145/0, $ 188/0, b 189/0, in 44/0, doc 195/0, ( 137/0, \"b.xml\" 18/0, ) 141/0, // 109/0, book 195/0, "
				+ "(: 5/0,  a  6/9, (: 5/9,  nested  6/9, :) 10/9,  comment  6/9, :) 10/9, "
				+ "where 69/0, $ 188/0, b 189/0, / 108/0, price 195/0, < 126/0, 1.5e2 17/0, return 58/0, "
				+ "< 203/0, cheap 210/16, a 210/16, = 209/16, \" 174/16, x 220/20, { 212/20, 1 15/0, } 225/0, \" 175/20, > 205/16, "
				+ "{ 212/8, $ 188/0, b 189/0, / 108/0, title 195/0, } 225/0, &amp; 200/8, <!-- 13/8, c 222/10, --> 14/10, "
				+ "</ 207/8, cheap 210/17, > 208/17]", tokens.toString());
	}
}
