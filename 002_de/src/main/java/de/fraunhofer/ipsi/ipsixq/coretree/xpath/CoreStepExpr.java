/*
 * Marker type for core expressions usable as a path step; it adds no methods.
 */
package de.fraunhofer.ipsi.ipsixq.coretree.xpath;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpression;

public interface CoreStepExpr extends CoreExpression {

}
