package org.ixnoza;

import java.util.ArrayList;
import java.util.List;

/**
 * A choice model group.
 */
public class XSDChoice extends XSDStructure {

    List<XSDStructure> items = new ArrayList<XSDStructure>();

    /**
     * @return The alternatives in order: elements, wildcards and model groups.
     */
    public List<XSDStructure> getItems() {
        return items;
    }
}
