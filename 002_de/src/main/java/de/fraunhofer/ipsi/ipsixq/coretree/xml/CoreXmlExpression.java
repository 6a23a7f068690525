package de.fraunhofer.ipsi.ipsixq.coretree.xml;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpression;

/**
 * Common type of the XML constructor expressions inside the core tree.
 *
 */
public interface CoreXmlExpression extends CoreExpression {

}
