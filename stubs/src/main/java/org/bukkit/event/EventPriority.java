package org.bukkit.event;

/** Stand-in for the Paper API: the order in which handlers run, lowest first. */
public enum EventPriority {
    /**
     * Two of Paper's six priorities; handlers sort by this declaration order.
     */
    LOWEST,
    NORMAL
}
