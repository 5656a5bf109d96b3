package org.bukkit.entity;

import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

/** Stand-in for the Paper API: an online player, who prints what the plug-in sends and plays. */
public class Player extends CommandSender {

    private final Location location = new Location();

    public Player(String name, Set<String> permissions) {
        super(name, permissions);
    }

    /** Receives the message with its colours as section-sign codes, e.g. {@code §cUnknown command}. */
    public void sendActionBar(Component message) {
        receive("action bar: " + LegacyComponentSerializer.legacySection().serialize(message));
    }

    /**
     * The location is ignored; Paper plays the sound there.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        receive("sound " + sound.getKey() + " " + volume + " " + pitch);
    }

    public Location getLocation() {
        return location;
    }
}
