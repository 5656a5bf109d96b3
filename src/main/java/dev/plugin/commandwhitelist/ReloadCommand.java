package dev.plugin.commandwhitelist;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Handles {@code /commandwhitelist reload}, which reads config.yml again and applies it at once.
 *
 * <p>Any other arguments return {@code false}, so the server answers with the usage from plugin.yml.
 */
public class ReloadCommand implements CommandExecutor, TabCompleter {

    /** The one sub-command. */
    private static final String RELOAD = "reload";

    private final CommandWhitelistPlugin plugin;

    public ReloadCommand(CommandWhitelistPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Exactly one argument, matched in any case: "RELOAD" works, but no argument or "reload
        // now" returns false, so the server shows the usage.
        if (args.length != 1 || !args[0].equalsIgnoreCase(RELOAD)) {
            return false;
        }
        plugin.reload();
        sender.sendMessage("CommandWhitelist reloaded.");
        return true;
    }

    /** Offers {@code reload} for the first argument when it matches what is typed. */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // Lowercasing the typed text lets "RE" offer reload; an empty first argument offers it
        // too, since every string starts with "".
        if (args.length == 1 && RELOAD.startsWith(args[0].toLowerCase())) {
            completions.add(RELOAD);
        }
        return completions;
    }
}
