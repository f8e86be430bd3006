/*
 * Stand-in for XmlNamespaceContext of the maker's ajax framework, which no registry serves.
 * It holds only what XmlWriter calls: prefixes mapped to namespace URIs, in the order declared.
 */
package net.galbenia.ajax.internal.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class XmlNamespaceContext {
    private final Map<String, String> uris = new LinkedHashMap<String, String>();

    public void addNamespace(String prefix, String namespaceURI) {
        uris.put(prefix, namespaceURI);
    }

    /**
     * The first prefix declared for the URI, or null when none is.
     */
    public String getPrefix(String namespaceURI) {
        for (Map.Entry<String, String> entry : uris.entrySet()) {
            if (entry.getValue().equals(namespaceURI))
                return entry.getKey();
        }
        return null;
    }

    public Set<String> getAllPrefixes() {
        return uris.keySet();
    }

    public String getNamespaceURI(String prefix) {
        return uris.get(prefix);
    }
}
