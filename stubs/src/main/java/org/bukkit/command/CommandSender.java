// Stand-in for Paper's API: who runs commands; keeps what it is sent. Operators, as the console, hold every permission not taken away.
package org.bukkit.command;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import net.kyori.adventure.text.Component;

public class CommandSender {

    // Stand-in hook: told of every message and action bar, with the receiver's name
    public static volatile BiConsumer<String, Component> echo = (receiver, message) -> {};

    private final String name;
    private final boolean op;
    private final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
    private final List<Component> messages = new CopyOnWriteArrayList<>();

    public CommandSender(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public String getName() { return name; }

    public boolean hasPermission(String node) {
        // Ignores plugin.yml permission defaults; on Paper a node declared default true is held by
        // non-operators too.
        return permissions.getOrDefault(node, op);
    }

    // Stand-in call: gives or takes away a permission
    public void setPermission(String node, boolean value) {
        permissions.put(node, value);
    }

    public void sendMessage(Component message) {
        messages.add(message);
        echo.accept(name, message);
    }

    // Stand-in call: the messages received
    public List<Component> getMessages() {
        return messages;
    }
}
