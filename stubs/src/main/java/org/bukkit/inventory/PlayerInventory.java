// Stand-in for Paper's API: a player's 36 slots; a written book takes a slot of its own.
package org.bukkit.inventory;

import java.util.HashMap;

public class PlayerInventory {

    private final ItemStack[] slots = new ItemStack[36];

    public synchronized HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftOver = new HashMap<>();
        items:
        for (int i = 0; i < items.length; i++) {
            for (int slot = 0; slot < slots.length; slot++) {
                if (slots[slot] == null) {
                    slots[slot] = items[i];
                    continue items;
                }
            }
            leftOver.put(i, items[i]);
        }
        return leftOver;
    }

    public synchronized ItemStack[] getContents() {
        // Gives these 36 slots only; Paper's also includes the armour and off-hand slots.
        return slots.clone();
    }
}
