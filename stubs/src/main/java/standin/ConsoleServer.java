// Stand-in for Paper's server: loads the plug-in from plugin.yml, ticks 20 times a second and lets a person act as the player Steve.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

public final class ConsoleServer {

    private static final MiniMessage MINI = MiniMessage.miniMessage();

    public static void main(String[] args) throws Exception {
        File directory = args.length > 0 ? new File(args[0]) : Files.createTempDirectory("signseeker-server").toFile();
        System.out.println("Server directory: " + directory.getAbsolutePath());
        Bukkit.start(directory);
        Player steve = new Player("Steve", true, new Location(Bukkit.createWorld("world"), 0.5, 64, 0.5, 0, 0));
        CommandSender console = new CommandSender("console", true);
        CommandSender.echo = (receiver, message) -> System.out.println("[" + receiver + "] " + MINI.serialize(message));
        Bukkit.loadPlugin();

        // The main thread: ticks 20 times a second and runs each line read between two ticks
        ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor();
        // A tick that throws is only printed, and the tasks after the failing one are skipped for
        // that tick; Paper's scheduler logs a failing task and goes on with the rest.
        main.scheduleAtFixedRate(() -> run(() -> Bukkit.getScheduler().tick()), 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // stop, or the end of input, only stops the tick thread and disables no plug-in; Paper's
        // stop disables every plug-in first.
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            String command = line.stripLeading();
            main.execute(() -> run(() -> handle(command, steve, console)));
        }
        main.shutdown();
    }

    private interface Action {
        void run() throws Exception;
    }

    private static void run(Action action) {
        try {
            action.run();
        } catch (Exception e) {
            System.out.println("Error: " + e);
        }
    }

    private static void handle(String line, Player steve, CommandSender console) throws Exception {
        String[] words = line.strip().split(" +");
        switch (line.startsWith("/") ? "/" : words[0]) {
            case "" -> { }
            case "/" -> dispatch(steve, line);
            case "tab" -> System.out.println(Bukkit.tabComplete(steve, line.substring(4)));
            case "sign" -> {
                World world = Bukkit.createWorld(words[1]);
                String[] sides = line.split(" +", 6)[5].split(" \\|\\| ", 2);
                world.placeSign(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]),
                        lines(sides[0]), sides.length > 1 ? lines(sides[1]) : List.of());
            }
            case "world" -> Bukkit.createWorld(words[1]);
            case "perm" -> steve.setPermission(words[1], Boolean.parseBoolean(words[2]));
            case "inv" -> {
                for (ItemStack item : steve.getInventory().getContents()) {
                    if (item == null) continue;
                    System.out.println(item.getType());
                    if (item.getItemMeta() instanceof BookMeta book) {
                        System.out.println("  title: " + book.getTitle() + ", author: " + book.getAuthor());
                        for (int i = 0; i < book.pages().size(); i++) {
                            System.out.println("  page " + (i + 1) + ": " + MINI.serialize(book.pages().get(i)));
                        }
                    }
                }
            }
            case "where" -> {
                Location l = steve.getLocation();
                System.out.println(l.getWorld().getName() + " " + l.getX() + " " + l.getY() + " " + l.getZ()
                        + " yaw " + l.getYaw() + " pitch " + l.getPitch());
            }
            default -> dispatch(console, line);
        }
    }

    private static void dispatch(CommandSender sender, String line) {
        if (!Bukkit.dispatchCommand(sender, line)) System.out.println("Unknown command: " + line);
    }

    private static List<String> lines(String side) {
        return Arrays.asList(side.split("\\|", -1));
    }
}
