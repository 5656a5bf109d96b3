package org.bukkit;

/** Stand-in for the Paper API: a place in a world, where a sound is played. */
public final class Location {
}
