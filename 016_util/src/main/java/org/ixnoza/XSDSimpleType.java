package org.ixnoza;

/**
 * A simple type: named, built in (xs:string ...) or anonymous. Its facets are
 * not read.
 */
public class XSDSimpleType extends XSDType {
}
