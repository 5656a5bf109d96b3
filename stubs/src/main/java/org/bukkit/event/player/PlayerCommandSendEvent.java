package org.bukkit.event.player;

import java.util.Collection;

import org.bukkit.entity.Player;

/** Stand-in for the Paper API: the command list about to be sent to a player; handlers may remove entries. */
public class PlayerCommandSendEvent {

    private final Player player;
    private final Collection<String> commands;

    public PlayerCommandSendEvent(Player player, Collection<String> commands) {
        this.player = player;
        this.commands = commands;
    }

    public Player getPlayer() {
        return player;
    }

    public Collection<String> getCommands() {
        return commands;
    }
}
