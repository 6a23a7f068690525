/*
 * Refers to a type by name and resolves it only when translated into a forest grammar. The name is
 * mapped to a namespace and looked up among the static context's type definitions; if it is not
 * found there, it is taken as an atomic type.
 */
package de.fraunhofer.ipsi.ipsixq.datatypes;

import de.fraunhofer.ipsi.automata.ForestGrammar;
import de.fraunhofer.ipsi.automata.RegularExpression;
import de.fraunhofer.ipsi.xquery.context.StaticContext;

import javax.xml.namespace.QName;

public class TypeReference extends TypeSpecifier {

    private final QName name;

    public TypeReference(QName name) {
        this.name = name;
    }

    public QName getTypeName() {
        return name;
    }

    RegularExpression datatypeToForestGrammar(ForestGrammar f,
                                              StaticContext context) {
        RegularExpression regExpr = null;
        Type content = null;
        content = (NamedType)context.typeDefn.lookup(TypeReference.lookupNS(this.getTypeName(),
                                                                            context));
        // if this is not in TypeDefinition, it must be in AtomicType
        if (content == null) {
            content = AtomicType.getInstance(this.getTypeName());
        }
        regExpr = content.datatypeToForestGrammar(f, context);

        return regExpr;
    }

    /**
     * Treats the name's namespace part as a prefix key into the context's namespace bindings, or
     * uses the default element namespace when that part is empty. If no URI is found, the name is
     * returned unchanged.
     */
    private static QName lookupNS(QName name, StaticContext context) {
        QName result = name;
        String prefix = name.getNamespaceURI();
        String uri = null;
        if (!prefix.equals("")) {
            uri = context.namespace.lookup(prefix);
        } else {
            uri = context.default_elem_namespace;
        }
        if (uri != null) {
            result = new QName(uri, name.getLocalPart());
        }
        return result;
    }

    public String toString() {
        return "of type " + name.toString();
    }
}
