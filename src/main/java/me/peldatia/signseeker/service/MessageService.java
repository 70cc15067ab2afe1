/*
 * Reads player-facing texts from the plugin configuration, substitutes placeholders and parses
 * ampersand colour codes into components. Messages it sends are prefixed with a configurable
 * prefix.
 */
package me.peldatia.signseeker.service;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class MessageService {

    private final JavaPlugin plugin;
    private Component prefix;

    public MessageService(JavaPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    /**
     * Writes the default config if none exists, rereads it from disk and rebuilds the cached
     * prefix; the constructor calls it once.
     */
    public void reload() {
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        // Parse prefix using legacy ampersand codes
        String prefixString = plugin.getConfig().getString("prefix", "&8[SignSeeker] ");
        this.prefix = LegacyComponentSerializer.legacyAmpersand().deserialize(prefixString);
    }

    // Returns a Component parsed from a config string
    public Component get(String path) {
        // A missing key yields visible placeholder text instead of null.
        String text = plugin.getConfig().getString(path, "Missing config: " + path);
        return LegacyComponentSerializer.legacyAmpersand().deserialize(text);
    }

    // Handles placeholder replacement (e.g. %world%)
    public Component get(String path, String... replacements) {
        String text = plugin.getConfig().getString(path, "Missing config: " + path);
        // Reads replacements as key-value pairs; for example, ("%world%", "nether") swaps every
        // %world%. An odd trailing key is ignored.
        for (int i = 0; i < replacements.length; i += 2) {
            if (i + 1 < replacements.length) {
                text = text.replace(replacements[i], replacements[i + 1]);
            }
        }
        return LegacyComponentSerializer.legacyAmpersand().deserialize(text);
    }

    // Sends a prefixed message to a sender
    public void send(CommandSender sender, String path, String... replacements) {
        // Uses the prefix cached at the last reload.
        Component message = get(path, replacements);
        sender.sendMessage(prefix.append(message));
    }
}
