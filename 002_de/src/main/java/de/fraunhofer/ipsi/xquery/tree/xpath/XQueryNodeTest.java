package de.fraunhofer.ipsi.xquery.tree.xpath;

/**
 * QNameExpr or KindTest
 *
 */

public interface XQueryNodeTest extends XQueryStepExpr {

}
