package org.ixnoza;

import java.util.ArrayList;
import java.util.List;

/**
 * A sequence (or all) model group.
 */
public class XSDSequence extends XSDStructure {

    List<XSDStructure> items = new ArrayList<XSDStructure>();

    /**
     * @return The particles in order: elements, wildcards and model groups.
     */
    public List<XSDStructure> getItems() {
        return items;
    }
}
