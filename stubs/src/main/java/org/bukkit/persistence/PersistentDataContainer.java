// Stand-in for the Bukkit API (stubs/): only what StatBounty calls, written from those calls.
package org.bukkit.persistence;

import java.util.Map;
import java.util.TreeMap;

import org.bukkit.NamespacedKey;

/** Values a plug-in stores on an item under its own keys; kept as text, read back by their type. */
public class PersistentDataContainer {
    private final Map<String, String> values = new TreeMap<>();

    public <Z> void set(NamespacedKey key, PersistentDataType<Z> type, Z value) {
        values.put(key.toString(), String.valueOf(value));
    }

    public <Z> Z get(NamespacedKey key, PersistentDataType<Z> type) {
        String raw = values.get(key.toString());
        return raw == null ? null : type.parse(raw);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public Map<String, String> toMap() {
        return new TreeMap<>(values);
    }

    public void load(Map<?, ?> stored) {
        stored.forEach((key, value) -> values.put(String.valueOf(key), String.valueOf(value)));
    }
}
