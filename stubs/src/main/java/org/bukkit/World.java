// Stand-in for Paper's API: a world in memory, with a folder whose region files name the saved regions.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.inventory.ItemStack;

public class World {

    private final String name;
    private final File folder;
    private final Map<Long, Chunk> chunks = new ConcurrentHashMap<>();
    private final List<ItemStack> droppedItems = new CopyOnWriteArrayList<>();

    public World(String name, File folder) {
        this.name = name;
        this.folder = folder;
        folder.mkdirs();
    }

    public String getName() { return name; }
    public File getWorldFolder() { return folder; }

    public boolean isChunkGenerated(int x, int z) {
        return chunks.containsKey(key(x, z));
    }

    public CompletableFuture<Chunk> getChunkAtAsync(int x, int z) {
        // Completes at once on the calling thread; Paper always completes it on the main thread.
        return CompletableFuture.completedFuture(chunks.computeIfAbsent(key(x, z), k -> new Chunk()));
    }

    public Block getBlockAt(int x, int y, int z) {
        // Creates no chunk, so isChunkGenerated stays false; Paper loads or generates the chunk.
        for (BlockState state : chunks.getOrDefault(key(x >> 4, z >> 4), new Chunk()).tileEntities) {
            Location at = state.getLocation();
            if (at.getBlockX() == x && at.getBlockY() == y && at.getBlockZ() == z) return new Block(state);
        }
        return new Block(new BlockState(new Location(this, x, y, z, 0, 0)));
    }

    public void dropItem(Location location, ItemStack item) {
        // Ignores the location and spawns nothing; Paper spawns an item entity there.
        droppedItems.add(item);
    }

    // Stand-in call: the items dropped in this world
    public List<ItemStack> getDroppedItems() {
        return droppedItems;
    }

    // Stand-in call: places a sign with these lines and saves the region file that holds it
    public Sign placeSign(int x, int y, int z, List<String> front, List<String> back) throws IOException {
        Sign sign = new Sign(new Location(this, x, y, z, 0, 0), front, back);
        chunks.computeIfAbsent(key(x >> 4, z >> 4), k -> new Chunk()).tileEntities.add(sign);
        File region = new File(folder, "region");
        region.mkdirs();
        new File(region, "r." + (x >> 9) + "." + (z >> 9) + ".mca").createNewFile();
        return sign;
    }

    private static long key(int x, int z) {
        return ((long) z << 32) | (x & 0xFFFFFFFFL);
    }
}
