// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

/** Values stored under a key; reading with another type than the stored one is refused. */
public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key, type.getComplexType().cast(value));
    }

    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        if (value != null && !type.getComplexType().isInstance(value)) {
            throw new IllegalArgumentException("The value under " + key + " is not a " + type.getComplexType().getSimpleName());
        }
        return type.getComplexType().cast(value);
    }

    public PersistentDataContainer copy() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }
}
