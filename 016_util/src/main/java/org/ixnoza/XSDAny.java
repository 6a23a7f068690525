package org.ixnoza;

/**
 * A wildcard (xs:any). Its name is the pseudo-name namespace-constraint "*:*",
 * the namespace part being the wildcard's namespace attribute or "##any".
 */
public class XSDAny extends XSDType {
}
