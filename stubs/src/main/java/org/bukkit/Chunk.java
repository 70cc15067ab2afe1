// Stand-in for Paper's API: a 16x16 column of a world, holding its block entities.
package org.bukkit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.block.BlockState;

public class Chunk {

    final List<BlockState> tileEntities = new CopyOnWriteArrayList<>();
    private volatile boolean forceLoaded;

    public BlockState[] getTileEntities() {
        return tileEntities.toArray(new BlockState[0]);
    }

    public boolean isForceLoaded() { return forceLoaded; }
    /**
     * Only stores the flag; on Paper it also keeps the chunk loaded.
     */
    public void setForceLoaded(boolean forced) { forceLoaded = forced; }
}
