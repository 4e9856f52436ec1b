/*
 * Starts the plug-in and serves its one command. On enable it stores itself in a static field,
 * writes the default config, builds the message manager and registers three listeners. The command
 * handler only needs a player sender and spawns the custom wither at that player's location. Other
 * classes reach config and messages through getInstance, so they work only after onEnable has run.
 */
package me.yourname.dragonbuff;

import me.yourname.dragonbuff.bosses.DragonWither;
import me.yourname.dragonbuff.listeners.ArmorTrimListener;
import me.yourname.dragonbuff.listeners.ChestplateAbilityListener;
import me.yourname.dragonbuff.listeners.DragonPhaseListener;
import me.yourname.dragonbuff.utils.MessageManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plug-in entry point: saves the default files, registers the listeners and serves /dragonwither.
 */
public final class DragonBuffPlugin extends JavaPlugin {

    /**
     * Null until onEnable runs, so any static helper that calls getInstance fails if used before
     * the plug-in is enabled.
     */
    private static DragonBuffPlugin instance;

    private MessageManager messageManager;

    public static DragonBuffPlugin getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        // Writes config.yml into the data folder only when it is absent, so edits made by server
        // owners survive restarts.
        saveDefaultConfig();
        // Built before the listeners and the command can need it; on first start it also copies
        // messages.yml out of the jar.
        messageManager = new MessageManager(this);

        getServer().getPluginManager().registerEvents(new ArmorTrimListener(), this);
        getServer().getPluginManager().registerEvents(new ChestplateAbilityListener(this), this);
        getServer().getPluginManager().registerEvents(new DragonPhaseListener(this), this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The wither spawns at the player, so only a player can run the command.
        if (!(sender instanceof Player player)) {
            messageManager.sendMessage(sender, "command.player-only");
            return true;
        }
        // Arguments are ignored. Returning true in both branches stops the server from printing
        // the command's usage line.
        DragonWither.spawnCustomWither(player.getLocation());
        return true;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }
}
