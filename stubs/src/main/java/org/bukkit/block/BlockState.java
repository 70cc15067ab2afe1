// Stand-in for Paper's API: a block entity at its place.
package org.bukkit.block;

import org.bukkit.Location;

public class BlockState {

    private final Location location;

    public BlockState(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
