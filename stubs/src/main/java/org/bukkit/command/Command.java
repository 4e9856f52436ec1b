// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

/** A command from a plugin.yml; the server hands it to its plug-in's onCommand. */
public class Command {
    private final String permission;
    private final JavaPlugin plugin;

    public Command(String permission, JavaPlugin plugin) {
        this.permission = permission;
        this.plugin = plugin;
    }

    public String getPermission() {
        return permission;
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }
}
