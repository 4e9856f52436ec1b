// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {
    @Override
    public void sendMessage(Component message) {
        Bukkit.getServer().log("[To CONSOLE] " + Server.plain(message));
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean isOp() {
        return true;
    }
}
