package dev.plugin.commandwhitelist;

import java.util.Set;

/**
 * A fully-resolved command group read from {@code command-groups} in {@code config.yml}.
 *
 * <p>Subgroup commands have already been flattened in at load time so each group holds a
 * complete, self-contained set of allowed commands.
 *
 * <p>Permission node: {@code commandwhitelist.group.<name>}
 * (the {@code default} group uses no permission node).
 *
 * <pre>
 * command-groups:
 *   moderator:
 *     priority: 10
 *     commands:
 *       - kick
 *       - ban
 *   admin:
 *     priority: 20
 *     commands:
 *       - gamemode
 *     subgroups:
 *       - moderator
 *   default:
 *     priority: 0
 *     commands:
 *       - help
 * </pre>
 */
public final class CommandGroup {

    /** Group name — must match the permission suffix: {@code commandwhitelist.group.<name>}. */
    private final String name;

    /** Higher numeric value means the group is checked first. Players may belong to multiple groups; only the highest-priority match applies. */
    private final int priority;

    /** Flat, fully-resolved set of allowed commands (including all subgroup commands). */
    private final Set<String> commands;

    /**
     * Stores the set as given and getCommands returns it directly. The plugin always passes a
     * Set.copyOf result, so callers cannot modify a group's commands.
     */
    public CommandGroup(String name, int priority, Set<String> commands) {
        this.name = name;
        this.priority = priority;
        this.commands = commands;
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    /** Returns all allowed commands for this group (flattened, subgroups already merged in). */
    public Set<String> getCommands() {
        return commands;
    }
}
