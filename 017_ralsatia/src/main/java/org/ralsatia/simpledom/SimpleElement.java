package org.ralsatia.simpledom;

import org.w3c.dom.Element;

/**
 * An element of a light DOM, whose nodes may be moved into another tree
 * instead of being copied.
 */
public interface SimpleElement extends Element {
}
