// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.java.JavaPlugin;

public record NamespacedKey(String namespace, String key) {
    public NamespacedKey(JavaPlugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }
}
