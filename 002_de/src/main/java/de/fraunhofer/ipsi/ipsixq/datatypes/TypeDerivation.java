/*
 * Holds a type derived by restriction or extension from a named base type, with a mixed flag and a
 * content type. Only the content takes part in forest-grammar translation; kind, base name and
 * mixed appear only in toString.
 */
package de.fraunhofer.ipsi.ipsixq.datatypes;

import de.fraunhofer.ipsi.automata.ForestGrammar;
import de.fraunhofer.ipsi.automata.RegularExpression;
import de.fraunhofer.ipsi.util.AbstractEnum;
import de.fraunhofer.ipsi.xquery.context.StaticContext;

import javax.xml.namespace.QName;

public class TypeDerivation extends TypeSpecifier {

    public static class Enum extends AbstractEnum {
        private Enum(String s) {
            super(s);
        }
    }

    public static final Enum RESTRICTS = new Enum("restricts");

    public static final Enum EXTENDS = new Enum("extends");

    private final Enum kind;

    private final QName typeName;

    private final boolean mixed;

    private final Type content;

    public TypeDerivation(Enum kind, QName typeName, Type content, boolean mixed) {
        this.kind = kind;
        this.typeName = typeName;
        this.mixed = mixed;
        this.content = content;
    }

    /**
     * Without a kind or base name, the derivation defaults to a restriction of xs:anyType; the
     * one-argument form below also makes it not mixed.
     */
    public TypeDerivation(Type content, boolean mixed) {
        this(RESTRICTS, RepeatType.XS_ANYTYPE_NAME, content, mixed);
    }

    public TypeDerivation(Type content) {
        this(content, false);
    }

    public Enum getKind() {
        return kind;
    }

    public QName getTypeName() {
        return typeName;
    }

    public boolean getMixed() {
        return mixed;
    }

    public Type getContent() {
        return content;
    }

    /**
     * Delegates wholly to the content, so derivations with the same content translate alike.
     */
    RegularExpression datatypeToForestGrammar(ForestGrammar f,
                                              StaticContext context) {
        RegularExpression regExpr = null;
        regExpr = this.getContent().datatypeToForestGrammar(f, context);
        return regExpr;
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        // Kind and base name print only when a kind is set, which the four-argument constructor
        // does not enforce; a null content prints as empty braces.
        if (kind != null) {
            result.append(kind.toString()).append(" ");
            result.append(typeName).append(" ");
        }
        if (mixed) {
            result.append("mixed ");
        }
        result.append("{ \n");
        if (content != null) {
            result.append(content.toString()).append(" ");
        }
        result.append("\n}");
        return result.toString();
    }

}
