/*
 * Scans every chunk listed in a world's region files for signs with text, allowing one scan per
 * player at a time. The region folder is listed off the main thread to build a queue of packed
 * chunk keys. A per-tick timer then drains the queue, skipping ungenerated chunks and loading the
 * rest asynchronously within a load cap and an operation budget. When the queue is empty and no
 * load is pending, the timer stops, the session is dropped and the callback receives a copy of the
 * collected signs.
 */
package me.peldatia.signseeker.service;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.peldatia.signseeker.model.SignData;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.block.sign.Side;
import org.bukkit.block.sign.SignSide;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class SignScannerService {

    private final JavaPlugin plugin;
    private final MessageService msg;
    /**
     * Keyed by player UUID; an entry exists from the moment a scan starts until it finishes, fails
     * or is cancelled.
     */
    private final Map<UUID, ScanSession> activeSessions = new ConcurrentHashMap<>();

    /**
     * Cap on chunk loads in flight at once.
     */
    private static final int TARGET_CONCURRENT_LOADS = 50;
    /**
     * Cost units allowed per tick: a skipped ungenerated chunk costs 1 and a load costs 20. One
     * tick can therefore skip up to 2000 chunks, while loads are held back earlier by the cap of
     * 50.
     */
    private static final int TARGET_BUDGET_PER_TICK = 2000;

    public SignScannerService(JavaPlugin plugin, MessageService messageService) {
        this.plugin = plugin;
        this.msg = messageService;
    }

    // Cancels an active scan for a player
    public boolean cancelSearch(Player player) {
        // Removing the entry first means isSearching turns false at once, even before the running
        // timer notices the flag.
        ScanSession session = activeSessions.remove(player.getUniqueId());
        if (session != null) {
            session.cancel();
            return true;
        }
        return false;
    }

    public boolean isSearching(Player player) {
        return activeSessions.containsKey(player.getUniqueId());
    }

    public void scanWorld(Player player, World world, Consumer<List<SignData>> onComplete) {
        ScanSession session = new ScanSession();
        // Registered before any async work so a second findsigns from the same player is refused
        // straight away.
        activeSessions.put(player.getUniqueId(), session);

        CompletableFuture.runAsync(() -> {
            if (session.isCancelled()) return;

            File regionFolder = new File(world.getWorldFolder(), "region");
            if (!regionFolder.exists() || !regionFolder.isDirectory()) {
                // The message is sent from a main-thread task; remove with the session argument
                // leaves any newer session alone.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    msg.send(player, "messages.error-no-region-folder");
                    activeSessions.remove(player.getUniqueId(), session);
                });
                return;
            }

            File[] regionFiles = regionFolder.listFiles((dir, name) -> name.endsWith(".mca"));
            // listFiles returns null on an I/O error; in that case the session is dropped without
            // a message.
            if (regionFiles == null) {
                activeSessions.remove(player.getUniqueId(), session);
                return;
            }

            Queue<Long> chunksToScan = new ConcurrentLinkedQueue<>();
            Pattern pattern = Pattern.compile("r\\.(-?\\d+)\\.(-?\\d+)\\.mca");

            for (File file : regionFiles) {
                if (session.isCancelled()) break;
                Matcher matcher = pattern.matcher(file.getName());
                if (matcher.matches()) {
                    int rX = Integer.parseInt(matcher.group(1));
                    int rZ = Integer.parseInt(matcher.group(2));
                    for (int x = 0; x < 32; x++) {
                        for (int z = 0; z < 32; z++) {
                            // Each region covers 32 by 32 chunks, so shifting by 5 multiplies by
                            // 32; for example, r.-1.2.mca yields chunk x -32 to -1 and z 64 to 95.
                            int chunkX = (rX << 5) + x;
                            int chunkZ = (rZ << 5) + z;
                            // Pack chunk X into the low 32 bits and chunk Z into the high 32 bits
                            chunksToScan.add(chunkX & 0xFFFFFFFFL | (chunkZ & 0xFFFFFFFFL) << 32);
                        }
                    }
                }
            }

            if (session.isCancelled()) {
                activeSessions.remove(player.getUniqueId(), session);
                return;
            }

            List<SignData> foundSigns = Collections.synchronizedList(new ArrayList<>());
            AtomicInteger activeTasks = new AtomicInteger(0);
            AtomicInteger processedCount = new AtomicInteger(0);
            int totalChunks = chunksToScan.size();

            // The timer and everything after it run on the main thread, reached through this one
            // task.
            Bukkit.getScheduler().runTask(plugin, () ->
                    startScheduler(player, world, chunksToScan, foundSigns, activeTasks, processedCount, totalChunks, onComplete, session)
            );
        });
    }

    private void startScheduler(Player player, World world, Queue<Long> queue, List<SignData> foundSigns,
                                AtomicInteger activeTasks, AtomicInteger processedCount, int total,
                                Consumer<List<SignData>> onComplete, ScanSession session) {
        // Runs every tick from now on; storing the task in the session lets cancel stop it.
        session.task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (session.isCancelled()) {
                session.stopTask();
                activeSessions.remove(player.getUniqueId(), session);
                return;
            }

            // The scan counts as finished only when nothing is queued and no load is pending, so
            // late callbacks are still collected.
            if (queue.isEmpty() && activeTasks.get() == 0) {
                session.stopTask();
                activeSessions.remove(player.getUniqueId());
                // Passes a copy so the book code gets a plain list detached from the shared one.
                onComplete.accept(new ArrayList<>(foundSigns));
                return;
            }

            int operationsBudget = TARGET_BUDGET_PER_TICK;

            // Stops for this tick when the queue is empty, 50 loads are in flight, the budget is
            // spent or the scan was cancelled.
            while (!queue.isEmpty() && activeTasks.get() < TARGET_CONCURRENT_LOADS && operationsBudget > 0 && !session.isCancelled()) {
                Long chunkKey = queue.poll();
                if (chunkKey == null) break;
                // Undoes the packing: the cast keeps the low 32 bits as x, and the arithmetic
                // shift keeps z's sign, so z = -1 comes back as -1.
                int chunkX = (int) (long) chunkKey;
                int chunkZ = (int) (chunkKey >> 32);

                // Ungenerated chunks are counted as processed without being loaded, so the count
                // still reaches the total.
                if (!world.isChunkGenerated(chunkX, chunkZ)) {
                    operationsBudget -= 1;
                    updateProgress(player, processedCount.incrementAndGet(), total);
                    continue;
                }

                operationsBudget -= 20;
                activeTasks.incrementAndGet();

                world.getChunkAtAsync(chunkX, chunkZ).thenAccept(chunk -> {
                    // A cancelled scan discards the chunk but still releases its load slot.
                    if (session.isCancelled()) {
                        activeTasks.decrementAndGet();
                        return;
                    }

                    if (chunk != null) {
                        for (BlockState tileEntity : chunk.getTileEntities()) {
                            if (tileEntity instanceof Sign sign) {
                                List<Component> lines = new ArrayList<>();
                                boolean hasContent = false;

                                // Iterate over all sides of the sign (Front, Back)
                                for (Side side : Side.values()) {
                                    SignSide signSide = sign.getSide(side);
                                    for (Component line : signSide.lines()) {
                                        String plain = PlainTextComponentSerializer.plainText().serialize(line);
                                        // Blank lines on either side are dropped, so a sign with
                                        // both sides empty is never recorded.
                                        if (!plain.trim().isEmpty()) {
                                            hasContent = true;
                                            lines.add(line);
                                        }
                                    }
                                }

                                if (hasContent) {
                                    foundSigns.add(new SignData(sign.getLocation(), lines));
                                }
                            }
                        }
                    }
                    activeTasks.decrementAndGet();
                    updateProgress(player, processedCount.incrementAndGet(), total);
                }).exceptionally(e -> {
                    activeTasks.decrementAndGet();
                    updateProgress(player, processedCount.incrementAndGet(), total);
                    return null;
                });
            }
        }, 0L, 1L);
    }

    private void updateProgress(Player player, int current, int total) {
        // Shows progress every 500 chunks and on the last one; for example, 500 of 2048 shows 24
        // percent.
        if (current % 500 == 0 || current == total) {
            int percent = (int) (((double) current / total) * 100);
            player.sendActionBar(msg.get("messages.search-progress",
                    "%processed%", String.valueOf(current),
                    "%total%", String.valueOf(total),
                    "%percent%", String.valueOf(percent)));
        }
    }

    /**
     * Shared by the async listing task, the timer and the load callbacks of one scan.
     */
    private static class ScanSession {
        volatile boolean cancelled = false;
        /**
         * Null until the timer starts; cancelling before then only sets the flag, which the
         * listing task checks.
         */
        BukkitTask task;
        void cancel() { this.cancelled = true; stopTask(); }
        void stopTask() { if (task != null && !task.isCancelled()) task.cancel(); }
        boolean isCancelled() { return cancelled; }
    }
}
