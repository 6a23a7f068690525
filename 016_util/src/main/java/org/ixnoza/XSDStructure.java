package org.ixnoza;

/**
 * A part of a schema's content model: an element declaration, a model group,
 * a content or derivation part, or a type.
 */
public abstract class XSDStructure {
}
