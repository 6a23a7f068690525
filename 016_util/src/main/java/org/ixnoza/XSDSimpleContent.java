package org.ixnoza;

/**
 * Simple content of a complex type: character data, with attributes.
 */
public class XSDSimpleContent extends XSDStructure {
}
