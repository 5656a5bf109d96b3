package dev.plugin.commandwhitelist;

import java.util.Iterator;
import java.util.Set;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerCommandSendEvent;
import org.bukkit.event.server.TabCompleteEvent;

/**
 * Restricts player command usage according to the whitelist defined in config.yml.
 *
 * <h3>Handled scenarios</h3>
 * <ul>
 *   <li><b>Direct command execution</b> – intercepts {@link PlayerCommandPreprocessEvent}
 *       at {@link EventPriority#LOWEST} and cancels commands that are not whitelisted.</li>
 *   <li><b>Tab completion</b> – uses {@link TabCompleteEvent} to strip non-whitelisted
 *       suggestions while the player is still typing the command name.</li>
 *   <li><b>Command-list events</b> – handles {@link PlayerCommandSendEvent} to remove
 *       non-whitelisted entries from the commands a player receives.</li>
 * </ul>
 *
 * <p>Players with the {@code commandwhitelist.bypass} permission bypass all restrictions.
 *
 * <p>Plugin-qualified commands (e.g. {@code /essentials:god}) are blocked unless either the
 * full qualified form or the non-prefixed form (e.g. {@code god}) is in the whitelist.
 */
public class CommandWhitelistListener implements Listener {

    /** Permission node that exempts a player from all command restrictions. */
    private static final String BYPASS_PERMISSION = "commandwhitelist.bypass";

    private final CommandWhitelistPlugin plugin;

    public CommandWhitelistListener(CommandWhitelistPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Extracts the bare command name from a raw command string.
     *
     * <p>Examples:
     * <ul>
     *   <li>{@code "help"} → {@code "help"}</li>
     *   <li>{@code "/help me"} → {@code "help"}</li>
     *   <li>{@code "essentials:god"} (TabCompleteEvent buffer) → {@code "essentials:god"}</li>
     * </ul>
     */
    private String extractBaseCommand(String raw) {
        // Only one leading slash is stripped, so "//god" becomes "/god", which no normalised
        // whitelist entry is likely to match.
        if (raw.startsWith("/")) {
            raw = raw.substring(1);
        }
        int space = raw.indexOf(' ');
        // Cutting at the first space before trimming means "/ help" yields an empty string. Blank
        // entries are dropped when the whitelist is loaded, so an empty base is always blocked.
        if (space >= 0) {
            raw = raw.substring(0, space);
        }
        // Lowercasing matches the whitelist entries, which are lowercased at load time.
        return raw.toLowerCase().trim();
    }

    /**
     * Checks whether {@code baseCommand} is permitted by the given whitelist.
     *
     * <p>A command is allowed if <em>either</em>:
     * <ul>
     *   <li>The full command string (including any plugin prefix) is in the whitelist
     *       (e.g. {@code "essentials:god"}), <em>or</em></li>
     *   <li>The part <em>after</em> the first {@code ':'} is in the whitelist — allowing the
     *       non-prefixed form (e.g. {@code "god"}) to authorise all aliases such as
     *       {@code "essentials:god"}.</li>
     * </ul>
     *
     * <p>Example: with {@code god} in the whitelist → {@code "god"} ✓, {@code "essentials:god"} ✓.
     * Example: with {@code essentials:god} in the whitelist → {@code "essentials:god"} ✓,
     * {@code "god"} ✗, {@code "advvanish:god"} ✗.
     */
    private boolean isAllowed(Set<String> allowed, String baseCommand) {
        if (allowed.contains(baseCommand)) {
            return true;
        }
        // Only the text after the first colon is tried, so "a:b:c" is checked as "b:c".
        int colon = baseCommand.indexOf(':');
        if (colon >= 0) {
            return allowed.contains(baseCommand.substring(colon + 1));
        }
        return false;
    }

    /**
     * Returns {@code true} if {@code cmd} should appear in the player's visible command list
     * for the given set of allowed commands (group or global).
     *
     * <p>Non-prefixed commands (no {@code ':'} in name): visible when the command itself is
     * in the whitelist. Plugin-prefixed commands (e.g. {@code essentials:god}): <b>always
     * hidden</b> — only the non-prefixed form is ever shown.
     *
     * <p>Used by both {@link #onTabComplete} and {@link #onCommandSend} for consistent filtering.
     */
    private boolean isVisibleCommand(Set<String> allowed, String cmd) {
        // Prefixed names are hidden even when that exact prefixed form is whitelisted. Such a
        // command can still be run but never appears in suggestions or the command list.
        if (cmd.contains(":")) return false;
        return allowed.contains(cmd);
    }

    /**
     * Intercepts commands executed by a player.
     *
     * <p>Runs at {@link EventPriority#LOWEST} so this handler fires before handlers of
     * higher priority.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        if (player.hasPermission(BYPASS_PERMISSION)) {
            return;
        }

        String base = extractBaseCommand(event.getMessage());
        if (!isAllowed(plugin.getAllowedCommands(player), base)) {
            // Cancelling at LOWEST lets later handlers see the command as already blocked. Because
            // ignoreCancelled is false, the message and sound are sent even if another plugin
            // cancelled the event first.
            event.setCancelled(true);
            String msg = plugin.getConfig().getString("blocked-message", "§cUnknown command. Type \"/help\" for help.");
            // The message is parsed with '&' colour codes.
            player.sendActionBar(LegacyComponentSerializer.legacyAmpersand().deserialize(msg));

            String soundName = plugin.getConfig().getString("blocked-sound", "entity_villager_no");
            // "NONE" in any letter case disables the sound.
            if (soundName != null && !soundName.equalsIgnoreCase("NONE")) {
                // Normalise: lowercase, trim, replace underscores with dots,
                // and construct a proper namespaced key so that entries like
                // "entity.villager.no" or "entity_villager_no" both work.
                String normalised = soundName.toLowerCase().trim();
                NamespacedKey key;
                if (normalised.contains(":")) {
                    // An explicit namespace is used as written, with no underscore conversion, so
                    // "minecraft:entity_villager_no" keeps its underscores. fromString returns
                    // null for invalid input, which is handled below.
                    key = NamespacedKey.fromString(normalised);
                } else {
                    // For example, "entity_villager_no" becomes "entity.villager.no" and then the
                    // key minecraft:entity.villager.no.
                    String path = normalised.replace('_', '.');
                    key = NamespacedKey.minecraft(path);
                }
                if (key == null) {
                    plugin.getLogger().warning("blocked-sound: invalid key '" + soundName + "' — skipping.");
                    // Returning here only skips the sound: the command stays cancelled and the
                    // message has already been sent. The warning repeats on every blocked command
                    // until the config is fixed.
                    return;
                }
                Sound sound = Registry.SOUNDS.get(key);
                if (sound == null) {
                    plugin.getLogger().warning("blocked-sound: unknown sound '" + soundName + "' — skipping.");
                    return;
                }
                float volume = (float) plugin.getConfig().getDouble("blocked-sound-volume", 1.0);
                float pitch = (float) plugin.getConfig().getDouble("blocked-sound-pitch", 1.0);
                player.playSound(player.getLocation(), sound, volume, pitch);
            }
        }
    }

    /**
     * Filters tab-completion suggestions so that players only see command names they are
     * allowed to use.
     *
     * <p>Non-whitelisted commands are silently removed from the suggestion list while the
     * player is still typing the top-level command word (i.e., before the first space).
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onTabComplete(TabCompleteEvent event) {
        // Only players are filtered. Console and other senders get the full suggestion list.
        if (!(event.getSender() instanceof Player player)) {
            return;
        }
        if (player.hasPermission(BYPASS_PERMISSION)) {
            return;
        }

        // Only filter suggestions while the player is completing the command name itself,
        // so argument suggestions (e.g. player names) are left untouched.
        String buffer = event.getBuffer();
        if (buffer.startsWith("/")) {
            buffer = buffer.substring(1);
        }
        // "/gam" is filtered, but "/gamemode " and anything after it are not.
        if (buffer.indexOf(' ') >= 0) {
            // Player is past the command word – do not interfere.
            return;
        }

        Set<String> allowed = plugin.getAllowedCommands(player);
        // Each suggestion is normalised the same way as a typed command, so "/Help" is checked as
        // "help".
        event.getCompletions().removeIf(completion -> !isVisibleCommand(allowed, extractBaseCommand(completion)));
    }

    /**
     * Cleans up the command list sent to a player.
     *
     * <p>We ensure the list only contains commands the player is permitted to see.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onCommandSend(PlayerCommandSendEvent event) {
        Player player = event.getPlayer();
        if (player.hasPermission(BYPASS_PERMISSION)) {
            return;
        }

        Set<String> allowed = plugin.getAllowedCommands(player);
        Iterator<String> iterator = event.getCommands().iterator();
        while (iterator.hasNext()) {
            // The name is lowercased only for the check, and the original entry is removed through
            // the iterator. Removing from the collection directly inside this loop would break the
            // iteration.
            String cmd = iterator.next().toLowerCase();
            if (!isVisibleCommand(allowed, cmd)) {
                iterator.remove();
            }
        }
    }
}
