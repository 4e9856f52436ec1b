// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * The server's part: loads a plug-in from its plugin.yml, runs its commands, advances ticks and
 * prints one line for what a person would notice.
 */
public class Server {
    private final List<World> worlds = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();

    public Server() {
        Bukkit.setServer(this);
    }

    /**
     * Reads plugin.yml from the class path, creates its main class with its data folder under
     * pluginsFolder, registers its commands and calls onEnable.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(File pluginsFolder) throws Exception {
        Map<String, Object> description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name));
        Map<String, Map<String, Object>> declared =
                (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((label, spec) -> commands.put(label,
                new Command(spec == null ? null : (String) spec.get("permission"), plugin)));
        log("Enabling " + name + " v" + description.get("version"));
        plugin.onEnable();
        return plugin;
    }

    public World createWorld(String name) {
        World world = new World(name);
        worlds.add(world);
        return world;
    }

    /**
     * Runs a command line (without the slash) for the sender, as typed in chat or on the console.
     * A command with a permission needs an operator (plugin.yml default op).
     */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        log(sender.getName() + " issued command: /" + line);
        Command command = commands.get(words[0]);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command."));
            return false;
        }
        if (command.getPermission() != null && !sender.isOp()) {
            sender.sendMessage(Component.text("You do not have permission to use this command."));
            return false;
        }
        return command.getPlugin().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Advances the server by the given number of ticks: worlds and entities first, then tasks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            worlds.forEach(World::tick);
            scheduler.tick();
        }
    }

    public int broadcast(Component message) {
        String text = plain(message);
        log("[Broadcast] " + text);
        int count = 0;
        for (World world : worlds) {
            for (Player player : world.getPlayers()) {
                player.getMessages().add(text);
                count++;
            }
        }
        return count;
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    public void log(String line) {
        log.add(line);
        System.out.println("[Server] " + line);
    }

    public List<String> getLog() {
        return log;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }
}
