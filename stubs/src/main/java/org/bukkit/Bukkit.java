// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit;

import net.kyori.adventure.text.Component;

import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    static void setServer(Server newServer) {
        server = newServer;
    }

    public static Server getServer() {
        return server;
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static int broadcast(Component message) {
        return server.broadcast(message);
    }
}
