package de.fraunhofer.ipsi.xquery.tree.expression;

import de.fraunhofer.ipsi.xquery.tree.XQueryNodeAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;
import de.fraunhofer.ipsi.xquery.util.QNameExpr;

public class XQueryPragma extends XQueryNodeAbstract {
	private final QNameExpr name;
	private final String content;

	public XQueryPragma(PositionInfo pos, QNameExpr name, String content) {
		super(pos);
		this.name = name;
		this.content = content;
	}

	public QNameExpr getName() {
		return name;
	}

	public String getContent() {
		return content;
	}
}
