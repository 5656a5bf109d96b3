package org.bukkit.event.server;

import java.util.List;

import org.bukkit.command.CommandSender;

/** Stand-in for the Paper API: the suggestions for what a sender has typed; handlers may change them. */
public class TabCompleteEvent {

    private final CommandSender sender;
    private final String buffer;
    private final List<String> completions;

    public TabCompleteEvent(CommandSender sender, String buffer, List<String> completions) {
        this.sender = sender;
        this.buffer = buffer;
        // Unlike Paper, no setCompletions; handlers edit this list.
        this.completions = completions;
    }

    public CommandSender getSender() {
        return sender;
    }

    public String getBuffer() {
        return buffer;
    }

    public List<String> getCompletions() {
        return completions;
    }
}
