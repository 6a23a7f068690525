package de.fraunhofer.ipsi.agilo.common.message;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Asks the server to register the sending connection under the given keys, each an ID within a
 * namespace.
 */
public class RegistrationRequest extends AbstractMessage {
    private static final long serialVersionUID = 1L;

    /** namespace to set of IDs */
    private final Map<String, Set<String>> keys = new HashMap<String, Set<String>>();

    public void addKey(String namespace, String id) {
        Set<String> ids = keys.get(namespace);
        if (ids == null) {
            ids = new LinkedHashSet<String>();
            keys.put(namespace, ids);
        }
        ids.add(id);
    }

    /**
     * @return the namespaces
     */
    public Set<String> getKeySet() {
        return keys.keySet();
    }

    /**
     * @return the IDs of the namespace, an empty set if there are none
     */
    public Set<String> getValues(String namespace) {
        Set<String> ids = keys.get(namespace);
        return ids == null ? Collections.<String>emptySet() : ids;
    }

    protected String toStringExtra() {
        return keys.toString();
    }
}
