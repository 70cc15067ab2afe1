// Stand-in for Paper's API: a player in a world, with an inventory; keeps the action bars it is shown.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends CommandSender {

    private final UUID uniqueId = UUID.randomUUID();
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<Component> actionBars = new CopyOnWriteArrayList<>();
    private volatile Location location;

    public Player(String name, boolean op, Location location) {
        super(name, op);
        this.location = location;
    }

    public UUID getUniqueId() { return uniqueId; }
    public Location getLocation() { return location; }
    public World getWorld() { return location.getWorld(); }
    public PlayerInventory getInventory() { return inventory; }

    public void teleport(Location target) {
        // Only swaps the location; Paper's teleport fires a cancellable event and returns whether
        // it succeeded.
        this.location = target;
    }

    public void sendActionBar(Component message) {
        actionBars.add(message);
        echo.accept(getName() + " action bar", message);
    }

    // Stand-in call: the action bars shown
    public List<Component> getActionBars() {
        return actionBars;
    }
}
