// Stand-in for Paper's API: a block of a world, with the state that stands there.
package org.bukkit.block;

public class Block {

    private final BlockState state;

    public Block(BlockState state) {
        this.state = state;
    }

    public BlockState getState() {
        // Gives the same object on every call; Paper's getState takes a new snapshot each time.
        return state;
    }
}
