/*
 * Holds a variable, the expression bound to it and a sequence type. The constructor stores the
 * three references as given, and the getters return them unchanged, with no checks on any of them.
 */
package de.fraunhofer.ipsi.xquery.tree.expression;

import de.fraunhofer.ipsi.xquery.tree.primary.XQueryVariable;
import de.fraunhofer.ipsi.xquery.tree.types.XQuerySequenceType;

public class XQueryBinding {

    private final XQueryVariable var;
    private final XQueryExpression expr;
    private final XQuerySequenceType type;

    public XQueryBinding(XQueryVariable var, XQueryExpression expr, XQuerySequenceType type) {
        this.var = var;
        this.expr = expr;
        this.type = type;
    }

    public XQueryVariable getVariable() {
        return var;
    }

    public XQueryExpression getExpression() {
        return expr;
    }

    public XQuerySequenceType getType() {
        return type;
    }
}
