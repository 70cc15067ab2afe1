// Stand-in for Paper's API: the server in memory, with the stand-in calls that load a plug-in and hand it commands.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class Bukkit {

    private static File directory;
    private static BukkitScheduler scheduler = new BukkitScheduler();
    private static final Map<String, World> worlds = new LinkedHashMap<>();
    private static final Map<String, PluginCommand> commands = new LinkedHashMap<>();

    private Bukkit() {}

    /**
     * Matches the name exactly, case counting; Paper's server finds a world whatever the case of
     * the name.
     */
    public static World getWorld(String name) {
        return worlds.get(name);
    }

    public static List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }

    // Stand-in call: a new, empty server in that directory
    public static void start(File serverDirectory) {
        directory = serverDirectory;
        scheduler = new BukkitScheduler();
        worlds.clear();
        commands.clear();
    }

    // Stand-in call: a world with its folder under the server directory and no region folder yet
    public static World createWorld(String name) {
        return worlds.computeIfAbsent(name, n -> new World(n, new File(directory, n)));
    }

    public static PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    // Stand-in call: reads plugin.yml from the classpath, creates its main class and enables it
    @SuppressWarnings("unchecked")
    public static JavaPlugin loadPlugin() throws Exception {
        Map<String, Object> description;
        try (InputStream in = Bukkit.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        Map<String, Object> declared = (Map<String, Object>) description.getOrDefault("commands", Map.of());
        for (String name : declared.keySet()) {
            commands.put(name, new PluginCommand());
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(directory, "plugins/" + name));
        plugin.onEnable();
        return plugin;
    }

    // Stand-in call: hands a command line ("/findsigns cancel") to its executor; false for an unknown command
    public static boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ");
        PluginCommand command = commands.get(words[0]);
        if (command == null || command.getExecutor() == null) return false;
        // Returns the executor's own result and tests no permission from plugin.yml; Paper's
        // command map tests the permission and returns true for any command it finds.
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // Stand-in call: the completions for a command line; a trailing space asks for the next argument
    public static List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0]);
        if (command == null || command.getTabCompleter() == null) return List.of();
        return command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
