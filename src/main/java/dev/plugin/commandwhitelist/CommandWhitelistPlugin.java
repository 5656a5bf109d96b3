package dev.plugin.commandwhitelist;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * CommandWhitelist – restricts which commands players are allowed to execute.
 *
 * <p>There are two configuration modes, selected automatically:
 *
 * <ul>
 *   <li><b>Global mode</b> – no {@code command-groups} section in {@code config.yml}.
 *       A single flat {@code allowed-commands} list is applied to every player.</li>
 *   <li><b>Groups mode</b> – a {@code command-groups} section is present.
 *       Each group carries its own command list and an optional set of sub-groups.
 *       Permission {@code commandwhitelist.group.<name>} enables a group;
 *       the highest-priority matching group wins.
 *       A group named {@code default} matches every player (no permission node needed),
 *       so it applies whenever no higher-priority group matches.</li>
 * </ul>
 */
public class CommandWhitelistPlugin extends JavaPlugin {

    /** Name of the group that needs no permission node to match. */
    private static final String DEFAULT_GROUP = "default";

    /** Prefix for the group-activation permission node: {@code commandwhitelist.group.<name>}. */
    private static final String GROUP_PERMISSION_PREFIX = "commandwhitelist.group.";

    /** Flat whitelist used in global mode (no command-groups section in config). */
    private final Set<String> allowedCommands = new HashSet<>();

    /**
     * Ordered list of resolved command groups, sorted by priority descending.
     * The highest-priority group that the player qualifies for is applied;
     * if none match, no commands are allowed.
     */
    private final List<CommandGroup> groups = new ArrayList<>();

    /** {@code true} when the {@code command-groups} section is present in config.yml. */
    private boolean groupMode;

    @Override
    public void onEnable() {
        // This writes the bundled config.yml if none exists, so the first load has something to
        // read.
        saveDefaultConfig();
        loadConfiguration();
        // The listener is registered after loading, so the first events it handles see the loaded
        // whitelist.
        getServer().getPluginManager().registerEvents(new CommandWhitelistListener(this), this);
        ReloadCommand reloadCommand = new ReloadCommand(this);
        PluginCommand cmdObj = getCommand("commandwhitelist");
        // getCommand returns null when the command is not declared in plugin.yml. In that case the
        // plugin still runs, just without the reload command.
        if (cmdObj != null) {
            cmdObj.setExecutor(reloadCommand);
            cmdObj.setTabCompleter(reloadCommand);
        }
        getLogger().info("CommandWhitelist enabled. " + configSummary());
    }

    @Override
    public void onDisable() {
        getLogger().info("CommandWhitelist disabled.");
    }

    // -------------------------------------------------------------------------
    // Configuration loading
    // -------------------------------------------------------------------------

    /**
     * Loads (or reloads) the configuration from {@code config.yml}.
     *
     * <p>Detection logic: if a {@code command-groups} section is present the plugin runs in
     * group mode; otherwise every entry in {@code allowed-commands} applies to all players.
     */
    private void loadConfiguration() {
        // Both are cleared so that a reload which switches mode leaves no stale entries behind.
        allowedCommands.clear();
        groups.clear();

        // Group mode = command-groups section is present in config.yml.
        groupMode = getConfig().isConfigurationSection("command-groups");

        if (groupMode) {
            loadCommandGroups();
        } else {
            allowedCommands.addAll(normalize(getConfig().getStringList("allowed-commands")));
        }
    }

    /**
     * Parses the {@code command-groups} config section, resolves sub-group inheritance,
     * and populates {@link #groups} sorted by priority descending.
     */
    private void loadCommandGroups() {
        ConfigurationSection section = getConfig().getConfigurationSection("command-groups");
        if (section == null) {
            return;
        }

        // Parse every group's own commands and sub-group references.
        Map<String, RawGroup> raw = new HashMap<>();
        for (String name : section.getKeys(false)) {
            ConfigurationSection groupSection = section.getConfigurationSection(name);
            // Entries that are not sections, such as a bare list, are skipped silently.
            if (groupSection == null) {
                continue;
            }
            // Names are lowercased, so two keys differing only in case collide and one replaces
            // the other. The permission node uses this lowercased name.
            String key = name.toLowerCase().trim();
            int priority = groupSection.getInt("priority", 0);
            Set<String> commands = normalize(groupSection.getStringList("commands"));
            List<String> subgroups = new ArrayList<>();
            for (String sub : groupSection.getStringList("subgroups")) {
                if (sub != null && !sub.isBlank()) {
                    subgroups.add(sub.toLowerCase().trim());
                }
            }
            raw.put(key, new RawGroup(key, priority, commands, subgroups));
        }

        // Resolve sub-group inheritance for every group.
        for (RawGroup group : raw.values()) {
            // Each group gets a fresh visited set. In a cycle such as admin→moderator→admin, each
            // group still receives the union of both. Unknown subgroup names add nothing.
            Set<String> resolved = flatten(group.name(), raw, new HashSet<>());
            // This makes the set immutable, because getAllowedCommands hands it straight to the
            // listener.
            groups.add(new CommandGroup(group.name(), group.priority(), Set.copyOf(resolved)));
        }

        // Sort by priority descending so the highest-priority group is first.
        groups.sort(Comparator.<CommandGroup>comparingInt(CommandGroup::getPriority)
                .reversed()
                .thenComparing(CommandGroup::getName));
    }

    /**
     * Recursively collects all commands from a group and all its transitive sub-groups.
     * The {@code visited} set guards against infinite loops caused by circular references.
     *
     * @param name    the group name to resolve
     * @param raw     the complete map of raw (un-flattened) groups
     * @param visited set of already-visited group names (cycle guard)
     * @return flat set of all commands for this group
     */
    private Set<String> flatten(String name, Map<String, RawGroup> raw, Set<String> visited) {
        RawGroup group = raw.get(name);
        // A name already in visited returns empty; this is what stops cycles and avoids merging a
        // shared subgroup twice.
        if (group == null || !visited.add(name)) {
            return Set.of();
        }
        Set<String> result = new HashSet<>(group.commands());
        for (String sub : group.subgroups()) {
            result.addAll(flatten(sub, raw, visited));
        }
        return result;
    }

    /** Normalises a raw string list: lowercase, trim whitespace, drop blank / null entries. */
    private Set<String> normalize(List<String> commands) {
        Set<String> result = new HashSet<>();
        for (String cmd : commands) {
            if (cmd != null && !cmd.isBlank()) {
                result.add(cmd.toLowerCase().trim());
            }
        }
        return result;
    }

    /**
     * Reloads the configuration and reapplies all settings at runtime.
     */
    public void reload() {
        reloadConfig();
        loadConfiguration();
        getLogger().info("CommandWhitelist reloaded. " + configSummary());
    }

    // -------------------------------------------------------------------------
    // Public accessors
    // -------------------------------------------------------------------------

    /**
     * Returns the set of allowed commands (lowercase, no leading slash) for the given player.
     *
     * <p>In global mode every player gets the same flat whitelist.
     * In groups mode the highest-priority group the player qualifies for is used;
     * if no group matches an empty set is returned (all commands blocked).
     */
    public Set<String> getAllowedCommands(Player player) {
        if (!groupMode) {
            // A copy is returned, so callers never see later reload changes to the global set.
            return Set.copyOf(allowedCommands);
        }
        for (CommandGroup group : groups) {
            // Because default matches everyone, groups sorted below it are never reached. For
            // example, a group with priority -5 never applies while default has priority 0.
            if (group.getName().equals(DEFAULT_GROUP)
                    || player.hasPermission(GROUP_PERMISSION_PREFIX + group.getName())) {
                return group.getCommands();
            }
        }
        // This is reached only when there is no default group and the player holds no group
        // permission, so every command is blocked.
        return Set.of();
    }

    /** Returns a human-readable summary of the current configuration for log messages. */
    private String configSummary() {
        if (!groupMode) {
            return "Whitelisted commands: " + allowedCommands;
        }
        List<String> names = new ArrayList<>(groups.size());
        for (CommandGroup group : groups) {
            names.add(group.getName());
        }
        return "Command groups: " + names;
    }

    // -------------------------------------------------------------------------
    // Internal types
    // -------------------------------------------------------------------------

    /**
     * Raw (un-flattened) group representation used during parsing and inheritance resolution.
     * Sub-groups are resolved and merged into a flat {@link CommandGroup} before use.
     *
     * @param name     group identifier (matches the permission suffix)
     * @param priority numeric priority — higher value takes precedence
     * @param commands commands owned directly by this group
     * @param subgroups names of sub-groups whose commands should also be granted
     */
    private record RawGroup(String name, int priority, Set<String> commands, List<String> subgroups) {}
}
