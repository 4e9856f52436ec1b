// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {
    void sendMessage(Component message);

    String getName();

    boolean isOp();
}
