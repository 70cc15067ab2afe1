// Stand-in for Paper's API: a sign, with a front and a back side.
package org.bukkit.block;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.sign.Side;
import org.bukkit.block.sign.SignSide;

public class Sign extends BlockState {

    private final SignSide front, back;

    public Sign(Location location, List<String> front, List<String> back) {
        super(location);
        this.front = new SignSide(front);
        this.back = new SignSide(back);
    }

    public SignSide getSide(Side side) {
        return side == Side.FRONT ? front : back;
    }
}
