package org.bukkit;

/** Stand-in for the Paper API: a few of the game's sounds, under the game's keys. */
public enum Sound {
    ENTITY_VILLAGER_NO("entity.villager.no"),
    ENTITY_EXPERIENCE_ORB_PICKUP("entity.experience_orb.pickup"),
    UI_BUTTON_CLICK("ui.button.click");

    private final NamespacedKey key;

    Sound(String key) {
        this.key = NamespacedKey.minecraft(key);
    }

    public NamespacedKey getKey() {
        return key;
    }
}
