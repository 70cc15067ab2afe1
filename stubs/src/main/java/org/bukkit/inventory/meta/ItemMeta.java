// Stand-in for Paper's API: an item's name.
package org.bukkit.inventory.meta;

import net.kyori.adventure.text.Component;

public class ItemMeta {

    private Component displayName;

    public void displayName(Component name) { this.displayName = name; }
}
