/*
 * Dispatches the findsigns command: reload re-reads the message configuration, tp moves the player
 * to a sign at given block coordinates, cancel stops the player's running scan, and anything else
 * starts a scan of the current or a named world. The scan runs in the scanner service, which hands
 * its results to the book service. The book service turns them into written books whose entries
 * link back to the tp subcommand. Tab completion offers only the subcommands and world names the
 * sender's permissions allow.
 */
package me.peldatia.signseeker.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.peldatia.signseeker.service.BookService;
import me.peldatia.signseeker.service.MessageService;
import me.peldatia.signseeker.service.SignScannerService;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FindSignsCommand implements CommandExecutor, TabCompleter {

    private final SignScannerService scanner;
    private final BookService book;
    private final MessageService msg;

    public FindSignsCommand(SignScannerService scanner, BookService book, MessageService msg) {
        this.scanner = scanner;
        this.book = book;
        this.msg = msg;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Checked before the player test so the console can also reload messages; it needs only
        // its own permission, not signseeker.use.
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("signseeker.reload")) {
                msg.send(sender, "messages.no-permission");
                return true;
            }
            msg.reload();
            msg.send(sender, "messages.reload-success");
            return true;
        }

        if (!(sender instanceof Player player)) {
            msg.send(sender, "messages.only-players");
            return true;
        }

        if (!player.hasPermission("signseeker.use")) {
            msg.send(player, "messages.no-permission");
            return true;
        }

        // Needs exactly five arguments (tp, world, x, y, z), the form the book's click links
        // produce; any other tp form falls through to the world-name lookup below.
        if (args.length == 5 && args[0].equalsIgnoreCase("tp")) {
            String worldName = args[1];
            World targetTpWorld = Bukkit.getWorld(worldName);
            if (targetTpWorld == null) {
                msg.send(player, "messages.world-not-found", "%world%", worldName);
                return true;
            }
            try {
                int x = Integer.parseInt(args[2]);
                int y = Integer.parseInt(args[3]);
                int z = Integer.parseInt(args[4]);
                // Teleports only when the block there still holds a sign, so a link to a sign that
                // has since been removed is refused.
                if (!(targetTpWorld.getBlockAt(x, y, z).getState() instanceof Sign)) {
                    player.sendMessage(Component.text("Invalid coordinates.", NamedTextColor.RED));
                    return true;
                }

                // Adds 0.5 to x and z so the player stands in the middle of the block, and keeps
                // the player's own facing.
                Location targetLoc = new Location(targetTpWorld, x + 0.5, y, z + 0.5,
                        player.getLocation().getYaw(), player.getLocation().getPitch());
                player.teleport(targetLoc);
            } catch (NumberFormatException e) {
                player.sendMessage(Component.text("Invalid coordinates.", NamedTextColor.RED));
            }
            return true;
        }

        // Handled before the already-searching test, since cancelling only matters while a scan is
        // running.
        if (args.length > 0 && args[0].equalsIgnoreCase("cancel")) {
            if (scanner.cancelSearch(player)) msg.send(player, "messages.search-cancelled");
            else msg.send(player, "messages.search-cancelled-error");
            return true;
        }

        if (scanner.isSearching(player)) {
            msg.send(player, "messages.already-searching");
            return true;
        }

        World targetWorld = player.getWorld();
        // Any other first argument is taken as a world name; with no argument, the player's
        // current world is scanned.
        if (args.length > 0) {
            World specificWorld = Bukkit.getWorld(args[0]);
            if (specificWorld == null) {
                msg.send(player, "messages.world-not-found", "%world%", args[0]);
                return true;
            }
            targetWorld = specificWorld;
        }

        msg.send(player, "messages.search-start", "%world%", targetWorld.getName());

        // Copied into a variable that is never reassigned so the lambda below can capture it.
        World finalWorld = targetWorld;
        scanner.scanWorld(player, finalWorld, foundSigns -> {
            book.createAndGiveBooks(player, finalWorld, foundSigns);
        });

        // Always true, so Bukkit never prints the command's usage text.
        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Only the first argument is completed, and each option is gated by the same permission
        // that onCommand checks.
        if (args.length == 1) {
            List<String> options = new ArrayList<>();
            if (sender.hasPermission("signseeker.reload")) options.add("reload");
            if (sender.hasPermission("signseeker.use")) {
                options.add("cancel");
                for (World world : Bukkit.getWorlds()) {
                    options.add(world.getName());
                }
            }
            List<String> completions = new ArrayList<>();
            // Keeps only the options that start with what has been typed; for example, "wo" leaves
            // the world names beginning with wo.
            StringUtil.copyPartialMatches(args[0], options, completions);
            Collections.sort(completions);
            return completions;
        }
        return Collections.emptyList();
    }
}
