/*
 * Starts the plug-in from plugin.yml on a new temporary data folder, with a config.yml written for
 * each test. It then uses the server's chat, tabComplete, send and dispatch calls to check what
 * players and the console may run, see and receive. getReceived keeps every message and sound a
 * sender got, in order.
 */
package dev.plugin.commandwhitelist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs CommandWhitelist in the stand-in server, loaded from plugin.yml as the console start loads it. */
class CommandWhitelistTest {

    /**
     * admin takes in moderator's kick through subgroups. The tests expect default, with priority 0
     * and help, to serve only players who hold no group permission.
     */
    private static final String GROUPS = """
            command-groups:
              moderator: {priority: 10, commands: [kick]}
              admin: {priority: 20, commands: [gamemode], subgroups: [moderator]}
              default: {priority: 0, commands: [help]}
            """;

    /**
     * Each test gets a new empty folder, so start(null) makes the plug-in write its default
     * config.yml.
     */
    @TempDir
    File dataFolder;

    private final Player alice = new Player("alice", Set.of());

    /** Writes config.yml, unless null, and starts a server on the data folder. */
    private Server start(String config) throws Exception {
        // With null, the config.yml already in the folder is used, as after writeConfig in
        // groupInheritanceCyclesAndDefault.
        if (config != null) {
            writeConfig(config);
        }
        // Each Server has its own PluginManager, so listeners from an earlier start in the same
        // test are not called again.
        Server server = new Server();
        server.start(dataFolder);
        return server;
    }

    private void writeConfig(String config) throws Exception {
        Files.writeString(new File(dataFolder, "config.yml").toPath(), config);
    }

    private static Player player(String permission) {
        return new Player("bob", Set.of(permission));
    }

    @Test
    void startWritesDefaultConfigAndAppliesIt() throws Exception {
        Server server = start(null);
        assertTrue(new File(dataFolder, "config.yml").isFile());
        assertTrue(server.chat(alice, "/help"));
        assertFalse(server.chat(alice, "/op alice"));
    }

    @Test
    void blocksUnlistedCommandWithMessageAndSound() throws Exception {
        Server server = start("""
                allowed-commands: [help]
                blocked-message: "&cNo!"
                blocked-sound: entity_villager_no
                blocked-sound-volume: 0.5
                blocked-sound-pitch: 2
                """);
        assertFalse(server.chat(alice, "/op alice"));
        assertTrue(server.chat(alice, "/help"));
        // Traced: &c becomes §c, entity_villager_no becomes the key minecraft:entity.villager.no,
        // and pitch 2 prints as the float 2.0. The allowed /help adds nothing to what alice
        // received.
        assertEquals(List.of("action bar: §cNo!", "sound minecraft:entity.villager.no 0.5 2.0"), alice.getReceived());
    }

    @Test
    void filtersTabCompletionOfTheCommandWord() throws Exception {
        Server server = start("allowed-commands: [help]");
        assertEquals(List.of("help"), server.tabComplete(alice, "/he", List.of("help", "heal")));
    }

    @Test
    void filtersCommandList() throws Exception {
        Server server = start("allowed-commands: [help]");
        assertEquals(List.of("help"), server.send(alice, List.of("help", "op")));
    }

    @Test
    void highestPriorityGroupHeldWins() throws Exception {
        Server server = start(GROUPS);
        Player moderator = player("commandwhitelist.group.moderator");
        // carl holds both groups and may run admin's gamemode. Holding moderator alone gives kick,
        // but neither gamemode nor default's help.
        Player both = new Player("carl", Set.of("commandwhitelist.group.moderator", "commandwhitelist.group.admin"));
        assertTrue(server.chat(both, "/gamemode creative"));
        assertTrue(server.chat(moderator, "/kick alice"));
        assertFalse(server.chat(moderator, "/gamemode creative"));
        assertFalse(server.chat(moderator, "/help"));
    }

    @Test
    void reloadAppliesChangedConfigAtOnce() throws Exception {
        Server server = start("allowed-commands: [help]");
        CommandSender console = new CommandSender("console", Set.of());
        writeConfig(GROUPS);
        server.dispatch(console, "commandwhitelist reload");
        assertTrue(server.chat(player("commandwhitelist.group.admin"), "/gamemode creative"));
        // The earlier writeConfig took effect only through reload. other makes ReloadCommand
        // return false, so the console gets plugin.yml's usage with the label commandwhitelist
        // filled in.
        server.dispatch(console, "commandwhitelist other");
        assertEquals(List.of("message: CommandWhitelist reloaded.", "message: /commandwhitelist reload"),
                console.getReceived());
        // The space after the command word hands the buffer to ReloadCommand's completer, whose
        // suggestion replaces the empty list.
        assertEquals(List.of("reload"), server.tabComplete(console, "/commandwhitelist re", List.of()));
    }

    @Test
    void pluginPrefixRules() throws Exception {
        Server server = start("allowed-commands: [god, 'essentials:heal']");
        // An entry without a prefix also allows prefixed forms, as god allows /essentials:god. A
        // prefixed entry allows only that exact form, so /heal and /advvanish:heal are blocked.
        assertTrue(server.chat(alice, "/essentials:god"));
        assertTrue(server.chat(alice, "/essentials:heal"));
        assertFalse(server.chat(alice, "/heal"));
        assertFalse(server.chat(alice, "/advvanish:heal"));
        // Suggestions and the command list drop prefixed names, even essentials:heal, which chat
        // allows.
        assertEquals(List.of("god"), server.tabComplete(alice, "/", List.of("god", "essentials:god", "essentials:heal")));
        assertEquals(List.of("god"), server.send(alice, List.of("god", "essentials:god", "essentials:heal")));
    }

    @Test
    void bypassConsoleAndArgumentsAreNotFiltered() throws Exception {
        Server server = start("allowed-commands: [tp]");
        Player admin = player("commandwhitelist.bypass");
        assertTrue(server.chat(admin, "/op bob"));
        assertEquals(List.of("op"), server.tabComplete(admin, "/o", List.of("op")));
        assertEquals(List.of("op"), server.send(admin, List.of("op")));
        // The console's buffer has no slash and no space, and its completions come back
        // unfiltered.
        assertEquals(List.of("op"), server.tabComplete(new CommandSender("console", Set.of()), "o", List.of("op")));
        // After /tp and a space the arguments are not filtered, so op stays even though only tp is
        // allowed.
        assertEquals(List.of("alice", "op"), server.tabComplete(alice, "/tp a", List.of("alice", "op")));
    }

    @Test
    void noneUnknownAndInvalidSoundsPlayNothing() throws Exception {
        List<LogRecord> warnings = new ArrayList<>();
        // Records warnings but returns true, so each record is still logged. JavaPlugin.load takes
        // the logger's name from plugin.yml's name field.
        Logger.getLogger("CommandWhitelist").setFilter(record -> {
            if (record.getLevel() == Level.WARNING) {
                warnings.add(record);
            }
            return true;
        });
        for (String sound : List.of("NONE", "entity_no_such_sound", "'bad key:x'")) {
            // 'bad key:x' stays quoted so YAML keeps the space inside one string. The sound also
            // serves as the assertion message.
            Server server = start("{allowed-commands: [help], blocked-message: Blocked, blocked-sound: " + sound + "}");
            Player player = player("none");
            assertFalse(server.chat(player, "/op"));
            assertEquals(List.of("action bar: Blocked"), player.getReceived(), sound);
        }
        // The three sounds are expected to log two warnings in all.
        assertEquals(2, warnings.size());
    }

    @Test
    void groupInheritanceCyclesAndDefault() throws Exception {
        Server server = start(GROUPS);
        assertTrue(server.chat(player("commandwhitelist.group.admin"), "/kick alice"));
        assertTrue(server.chat(alice, "/help"));
        // a and b name each other as subgroups. The next start must still finish, and each group
        // reaches the other's command.
        writeConfig("command-groups: {a: {commands: [one], subgroups: [b]}, b: {commands: [two], subgroups: [a]}}");
        server = start(null);
        assertTrue(server.chat(player("commandwhitelist.group.a"), "/two"));
        assertTrue(server.chat(player("commandwhitelist.group.b"), "/one"));
        assertFalse(server.chat(alice, "/one"));
    }
}
