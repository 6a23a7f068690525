/*
 * Marker type for node tests, used as the test part of an axis step.
 */
package de.fraunhofer.ipsi.ipsixq.coretree.xpath;

public interface CoreNodeTest extends CoreStepExpr{

}
