package de.fraunhofer.ipsi.xquery.tree;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryProlog;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

import java.io.StringWriter;

/**
 * This abstract class is the root for all modules of a query.
 * It provides the prolog. Its toString method uses
 * the pretty printing visitor.
 */
public abstract class XQueryModule extends XQueryNodeAbstract {
    
    private final XQueryProlog prolog;
    
    public XQueryModule(PositionInfo pos, XQueryProlog prolog) {
        super(pos);
        this.prolog = prolog;
    }
    
    public XQueryProlog getProlog() {
        return prolog;
    }
    
    /**
     * method that accepts a {@link VisitorXQueryModulesAndProlog}
     * @param visitor the visitor
     * @throws XQueryException while processing
     */
    public abstract void acceptVisitor(VisitorXQueryModulesAndProlog visitor)  throws XQueryException;
    
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // The module is rendered by the pretty-printing visitor. If the visitor throws, the stack
        // trace is printed and whatever was written so far is returned, so toString itself never
        // throws XQueryException.
        StringWriter writer = new StringWriter();
        try {
            this.acceptVisitor(new VisitorXQueryPrettyPrint(writer));
        } catch (XQueryException e) {
            e.printStackTrace();
        }
        return writer.toString();
    }
}
