/*
 * Checks how the plug-in handles its files across reloads and restarts: reloading and repairing
 * config.yml, the below-name points objective, and when playerdata.yml is written and how it is
 * read. Tests edit files in the data folder, then reload, restart, or shut down and start again on
 * the same folder, and read the files back with YamlConfiguration. save writes a config to
 * config.yml and rethrows IOException as unchecked; backups returns the contents of every
 * config_broken_ file in the data folder.
 */
package com.obredor.statbounty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.junit.jupiter.api.Test;

/** Reload, the below-name points, player data and the config's lifecycle. */
class LifecycleTest extends PluginTestBase {

    /**
     * Reload picks up an edited message and a changed price in the rebuilt shop, restores the
     * deleted no-top-players key from the bundled defaults and writes it back to disk; invalid
     * YAML gets a two-line error, and the file is left exactly as it was.
     */
    @Test
    void reloadRereadsConfigCopiesMissingDefaultsSavesAndRebuildsTheShopButLeavesInvalidYamlAlone() throws Exception {
        YamlConfiguration edited = readData("config.yml");
        edited.set("messages.config-reloaded", "&aFresh.");
        edited.set("messages.no-top-players", null);
        edited.set("shop.weapons.sword.price", 3);
        save(edited);

        assertEquals(List.of("Fresh."), run(console, "statbounty reload"));
        assertEquals("&cNo player has any points yet.", readData("config.yml").getString("messages.no-top-players"));
        Player alice = join("Alice");
        run(alice, "statbounty shop");
        // Slot 20 of the shop holds the entry whose price was edited to 3.
        List<String> lore = lore(top(alice).getItem(20));
        assertTrue(lore.contains("Cost: 3 points"), lore.toString());

        // An unclosed flow sequence makes the file invalid YAML.
        Files.writeString(dataFile("config.yml").toPath(), "messages: [\n");
        assertEquals(List.of("Config reload failed: your plugins/StatBounty/config.yml is not valid YAML.",
                "Fix the YAML indentation or delete the file to regenerate it, then try again."),
                run(console, "statbounty reload"));
        assertEquals("messages: [\n", Files.readString(dataFile("config.yml").toPath()));
    }

    @Test
    void pointsBelowEachNameFollowTheBalanceEverySecond() {
        Player alice = join("Alice");
        setPoints(alice, 8);
        // The objective is registered under "bounty_points" in the below-name slot as soon as the
        // plug-in is enabled.
        Objective objective = server.getScoreboardManager().getMainScoreboard().getObjective("bounty_points");
        assertEquals("Points", objective.getDisplayName());
        assertEquals(DisplaySlot.BELOW_NAME, objective.getDisplaySlot());
        // Each score is checked 20 ticks after the balance changes, which is one second.
        ticks(20);
        assertEquals(8, objective.getScore("Alice").getScore());
        setPoints(alice, 3);
        ticks(20);
        assertEquals(3, objective.getScore("Alice").getScore());
    }

    @Test
    void playerDataIsSavedEveryFiveMinutesAndOnDisableAndLoadedAtStart() throws Exception {
        Player alice = join("Alice");
        String path = "players." + alice.getUniqueId();
        setPoints(alice, 40);
        // Nothing for Alice is written through tick 5999; tick 6000, 5 minutes at 20 ticks per
        // second, saves both her points and her name.
        ticks(5999);
        assertFalse(readData("playerdata.yml").contains(path));
        ticks(1);
        assertEquals(40, readData("playerdata.yml").getInt(path + ".points"));
        assertEquals("Alice", readData("playerdata.yml").getString(path + ".name"));

        setPoints(alice, 41);
        // A change made after the periodic save reaches disk when the plug-in is disabled, and is
        // loaded again at the next start, as the top list shows.
        restart();
        assertEquals(41, readData("playerdata.yml").getInt(path + ".points"));
        assertEquals("1. Alice - 41 points", run(console, "statbounty top").get(1));
    }

    @Test
    void playerDataSkipsMalformedEntriesAndKeepsTheRest() throws Exception {
        // The server is stopped before the file is written, since disabling saves player data.
        server.shutdown();
        Files.writeString(dataFile("playerdata.yml").toPath(), "players:\n  not-a-uuid:\n    points: 5\n"
                + "  00000000-0000-0000-0000-000000000001:\n    points: 9\n    name: Carol\n");
        startServer(folder);
        // The key that isn't a UUID is skipped, while the valid entry still loads with its stored
        // name.
        assertEquals(List.of("=== Top 10 Bounty Players ===", "1. Carol - 9 points"), run(console, "statbounty top"));
    }

    /**
     * A fresh start writes the bundled config with its defaults.
     */
    @Test
    void firstStartWritesTheBundledConfigAndABrokenOneIsBackedUpAndReplaced() throws Exception {
        YamlConfiguration written = readData("config.yml");
        assertEquals("&cPlayer not found.", written.getString("messages.player-not-found"));
        assertEquals(List.of(10, 2), written.getIntegerList("statistics.MOB_KILLS"));

        // Both a config holding only a statistics section and one that isn't valid YAML are kept
        // as a single config_broken_ backup with their exact text, then replaced by the defaults.
        for (String broken : List.of("statistics:\n  MOB_KILLS: [1, 1]\n", "messages: [\n")) {
            server.shutdown();
            // Earlier backups are deleted on each round so backups() sees only the file from this
            // round.
            for (File old : plugin.getDataFolder().listFiles((dir, name) -> name.startsWith("config_broken_"))) {
                old.delete();
            }
            Files.writeString(dataFile("config.yml").toPath(), broken);
            startServer(folder);
            assertEquals(List.of(broken), backups());
            assertEquals(List.of(10, 2), readData("config.yml").getIntegerList("statistics.MOB_KILLS"));
        }
    }

    /**
     * A valid but partial config keeps its own values, gains the missing keys such as
     * invalid-amount and shop.size 27, and gets no backup.
     */
    @Test
    void missingKeysAreCopiedIntoAValidConfigWithoutOverwritingItsValues() throws Exception {
        server.shutdown();
        Files.writeString(dataFile("config.yml").toPath(),
                "messages:\n  player-not-found: '&cWho?'\nstatistics:\n  MOB_KILLS: [1, 1]\n");
        startServer(folder);
        YamlConfiguration config = readData("config.yml");
        assertEquals("&cWho?", config.getString("messages.player-not-found"));
        assertEquals("&cPlease enter a valid amount.", config.getString("messages.invalid-amount"));
        assertEquals(List.of(1, 1), config.getIntegerList("statistics.MOB_KILLS"));
        assertEquals(27, config.getInt("shop.size"));
        assertEquals(List.of(), backups());
    }

    private void save(YamlConfiguration config) {
        try {
            config.save(dataFile("config.yml"));
        } catch (java.io.IOException e) {
            // Rethrown unchecked so the calling test needs no throws clause for it.
            throw new java.io.UncheckedIOException(e);
        }
    }

    private List<String> backups() throws java.io.IOException {
        // Only files whose names start with config_broken_ are read, so the config and player data
        // files are never included.
        File[] files = plugin.getDataFolder().listFiles((dir, name) -> name.startsWith("config_broken_"));
        List<String> out = new java.util.ArrayList<>();
        for (File file : files) {
            out.add(Files.readString(file.toPath()));
        }
        return out;
    }
}
