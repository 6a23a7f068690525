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

    /** namespace (String) to set of IDs (String) */
    private final Map keys = new HashMap();

    public void addKey(String namespace, String id) {
        Set ids = (Set) keys.get(namespace);
        if (ids == null) {
            ids = new LinkedHashSet();
            keys.put(namespace, ids);
        }
        ids.add(id);
    }

    /**
     * @return the namespaces; typed, as the server's RegistrationHandler loops over them as Strings
     */
    public Set<String> getKeySet() {
        return keys.keySet();
    }

    /**
     * @return the IDs of the namespace, an empty set if there are none
     */
    public Set<String> getValues(String namespace) {
        Set ids = (Set) keys.get(namespace);
        return ids == null ? Collections.EMPTY_SET : ids;
    }

    protected String toStringExtra() {
        return keys.toString();
    }
}
