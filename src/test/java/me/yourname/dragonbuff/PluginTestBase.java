/*
 * Shared setup for the plug-in tests: a new server, the plug-in loaded from a temporary plugins
 * folder, and one world named world, all rebuilt before each test so no state carries over.
 * Helpers place locations and players at height 64, count log lines that contain a text, fire
 * events through the plug-in manager, and tag items with the keys DragonItems reads.
 */
package me.yourname.dragonbuff;

import java.nio.file.Path;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Loads DragonBuff from plugin.yml on a fresh stand-in server with one world. */
abstract class PluginTestBase {
    /**
     * JUnit creates and deletes this folder for each test, so the default files are saved afresh
     * every time.
     */
    @TempDir
    Path pluginsFolder;

    Server server;
    DragonBuffPlugin plugin;
    World world;

    @BeforeEach
    void loadPlugin() throws Exception {
        server = new Server();
        plugin = (DragonBuffPlugin) server.loadPlugin(pluginsFolder.toFile());
        world = server.createWorld("world");
    }

    Location at(double x, double z) {
        return new Location(world, x, 64.0D, z);
    }

    Player player(String name, double x, double z) {
        return world.addPlayer(name, at(x, z));
    }

    long logged(String part) {
        // Counts lines, not occurrences, and matches substrings, so a short text such as Explosion
        // counts every explosion line.
        return server.getLog().stream().filter(line -> line.contains(part)).count();
    }

    <T extends Event> T call(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    /** A dragon item as an operator gives it with /give and custom data. */
    ItemStack dragonItem(ItemStack item, String kind, boolean active) {
        ItemMeta meta = item.getItemMeta();
        // The same keys and types DragonItems reads: STRING for dragon_item and the BYTE 1 for
        // armor_active. Inactive items simply lack the byte.
        meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "dragon_item"), PersistentDataType.STRING, kind);
        if (active) {
            meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "armor_active"), PersistentDataType.BYTE, (byte) 1);
        }
        item.setItemMeta(meta);
        return item;
    }
}
