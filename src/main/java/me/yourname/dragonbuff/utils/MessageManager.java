package me.yourname.dragonbuff.utils;

import java.io.File;

import me.yourname.dragonbuff.DragonBuffPlugin;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Messages from messages.yml in the data folder, saved there from the jar when missing. Messages
 * use {@code &} colour codes.
 */
public class MessageManager {

    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();

    private final FileConfiguration messages;

    public MessageManager(DragonBuffPlugin plugin) {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        if (!file.exists()) {
            plugin.saveResource("messages.yml", false);
        }
        this.messages = YamlConfiguration.loadConfiguration(file);
    }

    public boolean contains(String path) {
        return messages.contains(path);
    }

    /**
     * A missing message gives its path, so the gap shows in game.
     */
    public String getMessage(String path) {
        return messages.getString(path, path);
    }

    /**
     * Placeholders come in pairs, each name followed by its value, e.g. "%time%", "12 сек".
     */
    public void sendMessage(CommandSender target, String path, String... placeholders) {
        String message = getMessage(path);
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            message = message.replace(placeholders[i], placeholders[i + 1]);
        }
        target.sendMessage(LEGACY.deserialize(TextSanitizer.normalizeText(message)));
    }
}
