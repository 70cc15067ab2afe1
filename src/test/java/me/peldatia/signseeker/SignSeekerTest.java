/*
 * Drives the findsigns command through an in-memory server. Before each test, start gives an empty
 * server in a fresh temporary folder. The world world is created and the operator Steve stands in
 * it at block 0, 64, 0, facing yaw 90 and pitch 10, before the plug-in is loaded. Commands go
 * through Bukkit.dispatchCommand. A result is awaited by ticking the scheduler until books reach
 * Steve's inventory, a message arrives or an item is dropped. Messages, action bars and book pages
 * are checked as plain text.
 */
package me.peldatia.signseeker;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SignSeekerTest {

    @TempDir
    Path server;
    World world;
    Player player;

    @BeforeEach
    void start() throws Exception {
        // start must come first: it clears the static worlds and commands left by the previous
        // test and sets the folder that createWorld puts world folders in.
        Bukkit.start(server.toFile());
        world = Bukkit.createWorld("world");
        // An x and z of 0.5 stand in block 0, 0; the teleport test checks that this yaw of 90 and
        // pitch of 10 are kept.
        player = new Player("Steve", true, new Location(world, 0.5, 64, 0.5, 90, 10));
        Bukkit.loadPlugin();
    }

    @Test
    void startWritesConfigAndRegistersCommand() {
        assertTrue(new File(server.toFile(), "plugins/SignSeeker/config.yml").isFile());
        assertNotNull(Bukkit.getPluginCommand("findsigns").getExecutor());
    }

    @Test
    void scanOfPlayersWorldGivesBookListingSigns() throws Exception {
        // The back side's text is expected after the front's, and the empty second front line is
        // expected to be left out of the page.
        world.placeSign(10, 64, -5, List.of("Hello", "", "World"), List.of("Back text"));
        world.placeSign(-700, 70, -700, List.of("Far away"), List.of());
        // A sign whose lines are all blank; the count of 2 below expects it skipped.
        world.placeSign(20, 64, 20, List.of(" ", ""), List.of());
        // Forced before the scan; the check after it expects the scan to leave in place a flag it
        // did not set.
        world.getChunkAtAsync(0, -1).join().setForceLoaded(true);
        List<BookMeta> books = scan("/findsigns");
        assertTrue(world.getChunkAtAsync(0, -1).join().isForceLoaded());
        assertTrue(received(player, "2 signs found"));
        assertEquals(1, books.size());
        assertTrue(plain(books.get(0).pages().get(0)).contains("World: world\nSigns: 2"));
        String page = plain(books.get(0).pages().get(1));
        // The sign near Steve is expected first and the one at -700, -700 last, each headed by its
        // block coordinates.
        assertTrue(page.startsWith("[10, 64, -5]\nHello\nWorld\nBack text\n"), page);
        assertTrue(page.endsWith("[-700, 70, -700]\nFar away"), page);
        // The first click action found in the page runs a teleport to the first listed sign.
        assertEquals("/findsigns tp world 10 64 -5", clickCommand(books.get(0).pages().get(1)));
        // 3072 matches the three region files the placements above save (r.0.-1, r.-2.-2 and
        // r.0.0, from x >> 9 and z >> 9), each 512-block region holding 32 by 32 chunks of 16
        // blocks, so this bar reports every chunk done.
        assertTrue(plain(player.getActionBars().get(player.getActionBars().size() - 2)).contains("3072/3072"));
    }

    @Test
    void scanOfNamedWorld() throws Exception {
        Bukkit.createWorld("nether").placeSign(5, 40, 5, List.of("Lava"), List.of());
        List<BookMeta> books = scan("/findsigns nether");
        assertEquals("Signs in nether 1/1", books.get(0).getTitle());
        assertTrue(plain(books.get(0).pages().get(1)).contains("Lava"));
    }

    @Test
    void cancelStopsTheScanAndNoBookComes() throws Exception {
        world.placeSign(1, 64, 1, List.of("x"), List.of());
        // Cancel with nothing running only reports so; the scan starts on the next line.
        run(player, "/findsigns cancel");
        assertTrue(received(player, "no search running"));
        run(player, "/findsigns");
        // A second start while the first is running is refused, not queued.
        run(player, "/findsigns");
        assertTrue(received(player, "already running"));
        run(player, "/findsigns cancel");
        assertTrue(received(player, "Search cancelled."));
        // About a second of ticks, with sleeps so that work on other threads could hand back a
        // result; none may arrive after the cancel.
        for (int i = 0; i < 200; i++) {
            Bukkit.getScheduler().tick();
            Thread.sleep(5);
        }
        assertTrue(books().isEmpty());
        assertFalse(received(player, "signs found"));
    }

    @Test
    void teleportGoesToSignsBlockCentreKeepingYawAndPitch() throws Exception {
        World nether = Bukkit.createWorld("nether");
        nether.placeSign(5, 70, -3, List.of("Lava"), List.of());
        // No sign stands at y 71, so this teleport is refused and Steve stays in world.
        run(player, "/findsigns tp nether 5 71 -3");
        assertEquals(world, player.getLocation().getWorld());
        run(player, "/findsigns tp nether 5 70 -3");
        Location at = player.getLocation();
        assertEquals(nether, at.getWorld());
        // Block 5, 70, -3 gives x and z plus 0.5, that is 5.5 and -2.5, y 70 unchanged, and
        // Steve's yaw 90 and pitch 10 kept.
        assertEquals(List.of(5.5, 70.0, -2.5, 90.0, 10.0), List.of(at.getX(), at.getY(), at.getZ(), (double) at.getYaw(), (double) at.getPitch()));
    }

    @Test
    void reloadFromConsoleReadsNewPrefix() throws Exception {
        CommandSender console = new CommandSender("console", true);
        // The new prefix carries the colour code &7; the plain text expected below shows it
        // removed and the prefix put before the message.
        Files.writeString(server.resolve("plugins/SignSeeker/config.yml"), "prefix: '&7[Test] '\nmessages:\n  reload-success: 'Done'\n");
        run(console, "findsigns reload");
        assertEquals("[Test] Done", plain(console.getMessages().get(0)));
    }

    @Test
    void tabCompletionFiltersAndSorts() {
        Bukkit.createWorld("nether");
        // The trailing space makes an empty last argument, so every option is offered, subcommands
        // and world names together, sorted.
        assertEquals(List.of("cancel", "nether", "reload", "world"), Bukkit.tabComplete(player, "findsigns "));
        assertEquals(List.of("world"), Bukkit.tabComplete(player, "findsigns W"));
    }

    @Test
    void unknownWorldAndInvalidCoordinates() {
        run(player, "/findsigns nowhere");
        run(player, "/findsigns tp nowhere 1 2 3");
        // The scan and the teleport report an unknown world with the same text.
        assertEquals(2, player.getMessages().stream().filter(m -> plain(m).contains("World nowhere was not found.")).count());
        run(player, "/findsigns tp world a 2 3");
        // Index 2 is the third message, after the two not-found messages.
        assertEquals("Invalid coordinates.", plain(player.getMessages().get(2)));
        assertEquals(0.5, player.getLocation().getX());
    }

    @Test
    void worldWithoutRegionFolderEndsTheScan() throws Exception {
        // The folder exists but holds no region folder, since no sign was placed in it.
        Bukkit.createWorld("empty");
        run(player, "/findsigns empty");
        tickUntil(() -> received(player, "no region folder"));
        run(player, "/findsigns cancel");
        // The scan ended on its own, so nothing is left to cancel.
        assertTrue(received(player, "no search running"));
    }

    @Test
    void consoleAndMissingPermissionsAreRefused() {
        CommandSender console = new CommandSender("console", true);
        run(console, "findsigns world");
        assertTrue(received(console, "Only players"));
        // Not an operator and given no permissions, so every permission check fails for Guest.
        Player guest = new Player("Guest", false, new Location(world, 0, 64, 0, 0, 0));
        run(guest, "/findsigns");
        run(guest, "/findsigns reload");
        assertEquals(2, guest.getMessages().stream().filter(m -> plain(m).contains("do not have permission")).count());
        assertEquals(List.of(), Bukkit.tabComplete(guest, "findsigns "));
    }

    @Test
    void moreThan198SignsMakeTwoBooks() throws Exception {
        for (int i = 0; i < 199; i++) world.placeSign(i, 64, 0, List.of("Sign " + i), List.of());
        List<BookMeta> books = scan("/findsigns");
        assertEquals(List.of("Signs in world 1/2", "Signs in world 2/2"), books.stream().map(BookMeta::getTitle).toList());
        // The counts fit a first page plus two signs a page: the first book holds 198 signs on 1 +
        // 99 = 100 pages, the second the last sign on 1 + 1 = 2.
        assertEquals(List.of(100, 2), books.stream().map(b -> b.pages().size()).toList());
    }

    @Test
    void fullInventoryDropsTheBook() throws Exception {
        // Each written book takes a slot of its own, so 36 of them leave no room for the scan's
        // book.
        for (int i = 0; i < 36; i++) player.getInventory().addItem(new ItemStack(Material.WRITTEN_BOOK));
        world.placeSign(1, 64, 1, List.of("x"), List.of());
        run(player, "/findsigns");
        tickUntil(() -> !world.getDroppedItems().isEmpty());
        assertTrue(received(player, "inventory is full"));
    }

    /**
     * Stops at the first book seen, so a scan that makes two books must have put both in the
     * inventory by then.
     */
    private List<BookMeta> scan(String command) throws Exception {
        run(player, command);
        tickUntil(() -> !books().isEmpty());
        return books();
    }

    /**
     * Casts every held item's meta to BookMeta, so a test may leave only books in the inventory.
     */
    private List<BookMeta> books() {
        return Arrays.stream(player.getInventory().getContents()).filter(Objects::nonNull).map(i -> (BookMeta) i.getItemMeta()).toList();
    }

    /**
     * Fails unless the command is known and its executor returns true, refusals and error messages
     * included.
     */
    private static void run(CommandSender sender, String line) {
        assertTrue(Bukkit.dispatchCommand(sender, line));
    }

    private static void tickUntil(BooleanSupplier done) throws InterruptedException {
        // Ten seconds of real time, not a count of ticks, bound the wait.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Bukkit.getScheduler().tick();
            Thread.sleep(1);
        }
    }

    private static boolean received(CommandSender sender, String text) {
        // A substring match on the plain text of any message received.
        return sender.getMessages().stream().anyMatch(m -> plain(m).contains(text));
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /**
     * Depth first: the component's own click action, else the first one found among its children,
     * else null.
     */
    private static String clickCommand(Component component) {
        if (component.clickEvent() != null) return component.clickEvent().value();
        return component.children().stream().map(SignSeekerTest::clickCommand).filter(Objects::nonNull).findFirst().orElse(null);
    }
}
