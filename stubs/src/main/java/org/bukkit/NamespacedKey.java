package org.bukkit;

/** Stand-in for the Paper API: a namespaced key such as {@code minecraft:entity.villager.no}. */
public record NamespacedKey(String namespace, String key) {

    /** Parses {@code namespace:key} or {@code key} (namespace minecraft); null when the text is no valid key. */
    public static NamespacedKey fromString(String text) {
        int colon = text.indexOf(':');
        String namespace = colon <= 0 ? "minecraft" : text.substring(0, colon);
        String key = text.substring(colon + 1);
        if (!namespace.matches("[a-z0-9._-]+") || !key.matches("[a-z0-9/._-]+")) {
            return null;
        }
        return new NamespacedKey(namespace, key);
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
