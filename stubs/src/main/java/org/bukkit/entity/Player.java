// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

/** An online player; getMessages holds the chat lines it got. */
public class Player extends HumanEntity implements CommandSender {
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> messages = new ArrayList<>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean sneaking;
    private boolean op;

    public Player(World world, Location location, String name) {
        super(world, location, name);
    }

    @Override
    public void sendMessage(Component message) {
        messages.add(Server.plain(message));
        Bukkit.getServer().log("[To " + getName() + "] " + Server.plain(message));
    }

    public List<String> getMessages() {
        return messages;
    }

    /**
     * Plays nothing in this stub; in Paper the sound is sent to this player's client.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Sounds are heard, not seen: nothing to record.
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    /**
     * Always true in this stub, while in Paper it turns false once the player has left the server.
     */
    public boolean isOnline() {
        return true;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }
}
