/*
 * Checks the /statbounty subcommands and /info by the replies, with colours stripped, that a plain
 * player, an op and the console receive. It covers help by permission, looking up balances,
 * changing balances with their amount checks, resetall's save to playerdata.yml, the top list's
 * count limits, and the statistics preview before and after a restart that adds a rule.
 */
package com.obredor.statbounty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Help, points, add/remove/set, resetall, top and /info. */
class CommandsTest extends PluginTestBase {

    /**
     * An unknown subcommand gets the same help as no subcommand, and only an op sees the admin
     * lines.
     */
    @Test
    void helpListsAdminLinesOnlyForAdminsAndRefusesSendersWithNeitherPermission() {
        Player player = join("Alice");
        List<String> help = run(player, "statbounty");
        assertEquals("=== StatBounty Commands ===", help.get(0));
        assertFalse(help.stream().anyMatch(line -> line.startsWith("/statbounty add")));
        assertEquals(help, run(player, "statbounty nonsense"));

        assertTrue(run(joinOp("Admin"), "statbounty help").stream().anyMatch(line -> line.startsWith("/statbounty add")));

        // A false attachment denies statbounty.use to Alice, who also lacks admin rights, so even
        // help is refused.
        player.addAttachment(plugin, "statbounty.use", false);
        assertEquals(List.of("You don't have permission to do that."), run(player, "statbounty help"));
    }

    @Test
    void pointsShowsOwnAndOthersBalancesAndRefusesUnknownNamesAndExtraWords() {
        Player alice = join("Alice");
        setPoints(alice, 12);
        assertEquals(List.of("You have 12 points."), run(alice, "statbounty points"));
        // Looking up another player's balance needs admin rights, which the op has.
        assertEquals(List.of("You don't have permission to do that."), run(alice, "statbounty points Alice"));
        assertEquals(List.of("Alice has 12 points."), run(joinOp("Admin"), "statbounty points Alice"));
        // The console may look up anyone, but the name must match a known player, and an extra
        // word gets the usage line.
        assertEquals(List.of("Player not found."), run(console, "statbounty points Nobody"));
        assertEquals(List.of("Usage: /statbounty points [player]"), run(console, "statbounty points Alice extra"));
    }

    @Test
    void addRemoveAndSetChangeBalancesAndRefuseBadAmounts() {
        Player alice = join("Alice");
        // Alice starts at 0, so adding 10 and then removing 4 leaves 6, and removing 7 is refused
        // rather than going negative.
        assertEquals(List.of("Added 10 points to Alice. Total: 10"), run(console, "statbounty add Alice 10"));
        assertEquals(List.of("Removed 4 points from Alice. Total: 6"), run(console, "statbounty remove Alice 4"));
        assertEquals(List.of("You don't have enough points."), run(console, "statbounty remove Alice 7"));
        // Adding zero, negative values, non-numbers and a value past the int range all get the
        // same reply; set accepts 0 even though add refuses it.
        for (String bad : List.of("add Alice 0", "remove Alice -1", "set Alice -1", "add Alice ten", "set Alice 99999999999")) {
            assertEquals(List.of("Please enter a valid amount."), run(console, "statbounty " + bad), bad);
        }
        assertEquals(List.of("Set Alice's points to 0."), run(console, "statbounty set Alice 0"));
        assertEquals(0, points(alice));
        assertEquals(List.of("You don't have permission to do that."), run(alice, "statbounty add Alice 5"));
    }

    @Test
    void resetAllZeroesEveryStoredBalanceAndSaves() {
        setPoints(join("Alice"), 30);
        setPoints(join("Bob"), 7);
        // The reply counts the stored players, here Alice and Bob; the -1 default on the reads
        // shows that a real 0 was written rather than an entry being missing.
        assertEquals(List.of("Reset points to 0 for 2 stored players."), run(console, "statbounty resetall"));
        assertEquals(0, readData("playerdata.yml").getInt("players." + server.getPlayer("Alice").getUniqueId() + ".points", -1));
        assertEquals(0, readData("playerdata.yml").getInt("players." + server.getPlayer("Bob").getUniqueId() + ".points", -1));
    }

    @Test
    void topRanksBalancesAndClampsTheCount() {
        Player alice = join("Alice");
        // While Alice still has 0 points, the top list is empty.
        assertEquals(List.of("No player has any points yet."), run(alice, "statbounty top"));
        setPoints(alice, 5);
        setPoints(join("Bob"), 9);
        // Without a count the list is titled Top 10, and balances are ranked highest first.
        assertEquals(List.of("=== Top 10 Bounty Players ===", "1. Bob - 9 points", "2. Alice - 5 points"),
                run(alice, "statbounty top"));
        // A count of 0 is raised to 1 and 500 is capped at 50.
        assertEquals(List.of("=== Top 1 Bounty Players ===", "1. Bob - 9 points"), run(alice, "statbounty top 0"));
        assertEquals("=== Top 50 Bounty Players ===", run(alice, "statbounty top 500").get(0));
        assertEquals(List.of("Please enter a valid amount."), run(alice, "statbounty top many"));
    }

    @Test
    void infoPreviewsWhatStatisticsEarnIncludingPenalties() throws Exception {
        Player alice = join("Alice");
        alice.incrementStatistic(org.bukkit.Statistic.MOB_KILLS, 25);
        alice.incrementStatistic(org.bukkit.Statistic.DEATHS, 1);
        List<String> info = run(joinOp("Admin"), "info Alice");
        assertEquals("Total from statistics rules: -1", info.get(2));
        assertEquals(List.of("- DEATHS raw=1 rule=[1,-5] -5", "- MOB_KILLS raw=25 rule=[10,2] +4"), info.subList(3, 5));
        // /info refuses a player without permission and looks up online players only.
        assertEquals(List.of("You don't have permission to use this command!"), run(alice, "info Alice"));
        assertEquals(List.of("Player not found (must be online)."), run(console, "info Nobody"));

        // A rule for a statistic that needs a block type is left out, when the plug-in is enabled
        // again with Alice online and in the preview.
        YamlConfiguration config = readData("config.yml");
        config.set("statistics.MINE_BLOCK", List.of(1, 1));
        config.save(dataFile("config.yml"));
        server.shutdown();
        server.loadPlugin();
        // Only the total and the two rule lines are compared, which holds only if the MINE_BLOCK
        // rule neither adds a line nor changes the total.
        assertEquals(info.subList(2, 5), run(console, "info Alice").subList(2, 5));
    }
}
