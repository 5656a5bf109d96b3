package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Stand-in for the Paper API: the console or a player, holding a fixed set of permissions. */
public class CommandSender {

    private final String name;
    private final Set<String> permissions;
    private final List<String> received = new ArrayList<>();

    public CommandSender(String name, Set<String> permissions) {
        this.name = name;
        this.permissions = permissions;
    }

    public String getName() {
        return name;
    }

    /**
     * Unlike Paper, only the given set counts: no ops or permission defaults.
     */
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    public void sendMessage(String message) {
        receive("message: " + message);
    }

    /** Returns everything this sender received, in order, as printed without the name. */
    public List<String> getReceived() {
        return received;
    }

    /** Prints what this sender receives, after its name, and keeps it. */
    protected void receive(String text) {
        System.out.println(name + " " + text);
        received.add(text);
    }
}
