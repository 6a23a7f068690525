/*
 * Base for type specifiers, which need only translate themselves into a forest-grammar regular
 * expression.
 */
package de.fraunhofer.ipsi.ipsixq.datatypes;

import de.fraunhofer.ipsi.automata.ForestGrammar;
import de.fraunhofer.ipsi.automata.RegularExpression;
import de.fraunhofer.ipsi.xquery.context.StaticContext;

public abstract class TypeSpecifier {
    
    abstract RegularExpression datatypeToForestGrammar(ForestGrammar f, StaticContext context);

}
