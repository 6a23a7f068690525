package de.fraunhofer.ipsi.xquery.tree.primary;

import de.fraunhofer.ipsi.xquery.tree.xpath.XQueryStepExpr;

/**
 * Interface for common primary expressions.
 * 
 * Represents a branch of the abstract syntax tree but does not have own
 * functionality 
 * 
 */
public interface XQueryPrimaryExpr extends XQueryStepExpr {

}
