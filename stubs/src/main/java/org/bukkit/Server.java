package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerCommandSendEvent;
import org.bukkit.event.server.TabCompleteEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the Paper server: loads the plug-in that plugin.yml names, hands it players' commands,
 * tab completions and command lists, and runs a console on standard input (see README).
 */
public final class Server {

    private final PluginManager pluginManager = new PluginManager();
    private JavaPlugin plugin;

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** Loads the class that plugin.yml names with the given data folder, and enables it. */
    public void start(File dataFolder) throws Exception {
        plugin = JavaPlugin.load(this, dataFolder);
        plugin.onEnable();
    }

    public void stop() {
        plugin.onDisable();
    }

    /** Runs a command line of the plug-in's through its executor; false when the plug-in has no such command. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = plugin.getCommand(words[0].toLowerCase());
        if (command == null) {
            return false;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    /** A player types {@code /command…}: false when the plug-in cancels it, else it runs. */
    public boolean chat(Player player, String message) {
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, message);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        // Unlike a Paper server, nothing runs commands that are not the plug-in's; they only print
        // a line.
        if (!dispatch(player, message.substring(1))) {
            System.out.println(player.getName() + " ran " + message);
        }
        return true;
    }

    /**
     * The sender presses tab on the buffer: returns the suggestions left by the plug-in. After a command of
     * the plug-in's and a space, its tab completer gives the suggestions instead of {@code completions}.
     */
    public List<String> tabComplete(CommandSender sender, String buffer, List<String> completions) {
        String line = buffer.startsWith("/") ? buffer.substring(1) : buffer;
        int space = line.indexOf(' ');
        PluginCommand command = space < 0 ? null : plugin.getCommand(line.substring(0, space).toLowerCase());
        if (command != null) {
            completions = command.tabComplete(sender, line.substring(0, space), line.substring(space + 1).split(" ", -1));
        }
        TabCompleteEvent event = new TabCompleteEvent(sender, buffer, new ArrayList<>(completions));
        pluginManager.callEvent(event);
        return event.getCompletions();
    }

    /** The server sends the player its command list: returns what the plug-in leaves of it. */
    public Collection<String> send(Player player, List<String> commands) {
        PlayerCommandSendEvent event = new PlayerCommandSendEvent(player, new ArrayList<>(commands));
        pluginManager.callEvent(event);
        return event.getCommands();
    }

    /** Starts the server on the data folder given, then runs console lines until {@code stop} or the end of input. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
        Server server = new Server();
        server.start(new File(args[0]));
        CommandSender console = new CommandSender("console", Set.of());
        Map<String, Player> players = new HashMap<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.equals("stop")) {
            String[] words = line.split(" ", 3);
            Player player = words.length > 2 ? players.get(words[1]) : null;
            if (words[0].equals("join") && words.length > 1) {
                Set<String> permissions = words.length > 2 ? Set.of(words[2].split(",")) : Set.of();
                players.put(words[1], new Player(words[1], permissions));
            } else if (words[0].equals("console") && words.length > 1) {
                if (!server.dispatch(console, line.substring(8))) {
                    System.out.println("Unknown command: " + line.substring(8));
                }
            } else if (player != null && words[0].equals("chat")) {
                if (!server.chat(player, words[2].startsWith("/") ? words[2] : "/" + words[2])) {
                    System.out.println("cancelled");
                }
            } else if (player != null && words[0].equals("tab")) {
                String[] rest = words[2].split(" ", 2);
                List<String> completions = rest[0].equals("-") ? List.of() : List.of(rest[0].split(","));
                System.out.println(server.tabComplete(player, rest.length > 1 ? rest[1] : "", completions));
            } else if (player != null && words[0].equals("send")) {
                System.out.println(server.send(player, List.of(words[2].split(","))));
            } else {
                System.out.println("Not a joined player, or no known form: " + line);
            }
        }
        server.stop();
    }
}
