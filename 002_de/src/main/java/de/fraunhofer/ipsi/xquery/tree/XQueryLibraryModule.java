package de.fraunhofer.ipsi.xquery.tree;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryModuleDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryProlog;
import de.fraunhofer.ipsi.xquery.util.PositionInfoImpl;

/**
 * This class represents a library module, that exists out of
 * a prolog (can be received by {@link #getProlog()}) and
 * a module declaration (can be received by {@link #getDeclaration()}).
 *
 * @see de.fraunhofer.ipsi.xquery.tree.XQueryModule
 */
public class XQueryLibraryModule extends XQueryModule {
    
    private final XQueryModuleDecl decl;
    
    public XQueryLibraryModule(XQueryModuleDecl decl, XQueryProlog prolog) {
        // The position starts at the version declaration when the prolog has one, otherwise at the
        // module declaration, and ends at the prolog.
        super(new PositionInfoImpl((prolog.getVersion() != null) ? prolog.getVersion().getPosition() : decl.getPosition(), 
                prolog.getPosition()), prolog);
        this.decl = decl;
    }
    
    public XQueryModuleDecl getDeclaration() {
        return decl;
    }
    
    /**
     * method that accepts a {@link VisitorXQueryModulesAndProlog}
     * @param visitor the visitor
     * @throws XQueryException while processing
     */
    public void acceptVisitor(VisitorXQueryModulesAndProlog visitor)  throws XQueryException {
        // Double dispatch to the visitor's library-module overload.
        visitor.process(this);
    }
}
