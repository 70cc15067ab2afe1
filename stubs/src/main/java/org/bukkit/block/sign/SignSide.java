// Stand-in for Paper's API: one side of a sign, four lines of text.
package org.bukkit.block.sign;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

public class SignSide {

    private final List<Component> lines = new ArrayList<>();

    public SignSide(List<String> text) {
        for (int i = 0; i < 4; i++) {
            lines.add(Component.text(i < text.size() ? text.get(i) : ""));
        }
    }

    public List<Component> lines() {
        return lines;
    }
}
