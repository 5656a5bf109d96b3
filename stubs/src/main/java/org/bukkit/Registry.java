package org.bukkit;

/** Stand-in for the Paper API: game objects looked up by key. */
public interface Registry<T> {

    /**
     * Finds only this stub's three sounds.
     */
    Registry<Sound> SOUNDS = key -> {
        for (Sound sound : Sound.values()) {
            if (sound.getKey().equals(key)) {
                return sound;
            }
        }
        return null;
    };

    /** Returns the object under {@code key}, or null when there is none. */
    T get(NamespacedKey key);
}
