package de.fraunhofer.ipsi.ipsixq.coretree.primary;

import de.fraunhofer.ipsi.ipsixq.coretree.xpath.CoreStepExpr;

/**
 * Common type of the primary expressions inside the core tree.
 *
 */
public interface CorePrimaryExpr extends CoreStepExpr {

}
