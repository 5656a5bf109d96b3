package org.bukkit.command;

/** Stand-in for the Paper API: a command handed to executors and tab completers. */
public abstract class Command {
}
