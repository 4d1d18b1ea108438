/*
 * Drives the plug-in through simulated players: statistics are raised directly, blocks are broken
 * one at a time and potions are drunk, then balances are read back with points() or saved(). The
 * traces fix the award rules: every 10 mob kills pay 2 points, every 75 broken blocks pay 1, and
 * under the shipped config each DEATHS increment takes 5. A real death, from setHealth(0) or a
 * killing blow, first halves the balance or moves it to the killer, and then the DEATHS rule
 * applies as well. Boost potions multiply gains only.
 */
package com.obredor.statbounty;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.Statistic;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import com.obredor.statbounty.boost.BountyPotionService;

/** Points from statistics and mining, boosts, and points moved on death (WeaponsTest has the sword's kill window). */
class PointsTest extends PluginTestBase {

    /**
     * Each breakBlock call counts one block, so 75 calls add one point at the base rate.
     */
    void breakBlocks(Player player, int count) {
        for (int i = 0; i < count; i++) {
            player.breakBlock();
        }
    }

    /** Drinks a bounty potion made as the plug-in makes them. */
    void drink(Player player, int multiplier, int seconds) {
        // The service is built with the same three key names as the plug-in, so the item it
        // returns is tagged the way the running plug-in expects when it is drunk.
        BountyPotionService potions = new BountyPotionService(new NamespacedKey(plugin, "bounty_potion"),
                new NamespacedKey(plugin, "bounty_potion_multiplier"), new NamespacedKey(plugin, "bounty_potion_duration_seconds"));
        player.getInventory().setItemInMainHand(potions.createBountyPotion(multiplier, seconds, 1));
        // consume() drinks whatever is in the main hand, which is why the potion is put there
        // first.
        player.consume();
    }

    @Test
    void statisticRulesAndMiningPayAsTheyGrow() {
        Player alice = join("Alice");
        alice.incrementStatistic(Statistic.MOB_KILLS, 35);
        // 35 kills pass the 10, 20 and 30 marks, each paying 2, for 6.
        assertEquals(6, points(alice));
        breakBlocks(alice, 75);
        assertEquals(7, points(alice));
        alice.incrementStatistic(Statistic.DEATHS, 1);
        // Only the DEATHS rule applies here, with no halving: 7 - 5 = 2.
        assertEquals(List.of("You have 2 points."), run(alice, "statbounty points"));
    }

    @Test
    void partialProgressCarriesPerPlayerAndPenaltiesStopAtZero() {
        Player alice = join("Alice");
        Player bob = join("Bob");
        alice.incrementStatistic(Statistic.MOB_KILLS, 9);
        bob.incrementStatistic(Statistic.MOB_KILLS, 1);
        // Kills are counted per player, so Alice's 9 and Bob's 1 are not pooled and neither
        // reaches 10.
        assertEquals(0, points(alice));
        alice.incrementStatistic(Statistic.MOB_KILLS, 1);
        assertEquals(2, points(alice));
        alice.incrementStatistic(Statistic.MOB_KILLS, 29);
        assertEquals(6, points(alice));
        alice.incrementStatistic(Statistic.MOB_KILLS, 1);
        // 39 kills paid three steps (6), and the 40th completes a fourth, for 8.
        assertEquals(8, points(alice));
        assertEquals(0, points(bob));

        breakBlocks(alice, 74);
        // 74 blocks are one short of 75, so nothing is paid, but the count carries over.
        assertEquals(8, points(alice));
        breakBlocks(alice, 76);
        // 74 + 76 = 150 blocks cover two steps of 75, so 8 + 2 = 10.
        assertEquals(10, points(alice));
        protect();
        breakBlocks(alice, 75);
        assertEquals(10, points(alice));

        alice.incrementStatistic(Statistic.DEATHS, 1);
        alice.incrementStatistic(Statistic.DEATHS, 1);
        // Two increments of 5 each take 10 down to 0.
        assertEquals(0, points(alice));
        alice.incrementStatistic(Statistic.MOB_KILLS, 10);
        assertEquals(2, points(alice));
    }

    @Test
    void boostMultipliesOnlyPositiveAwardsAndTheLatestPotionReplacesTheLast() {
        Player alice = join("Alice");
        drink(alice, 3, 60);
        assertEquals("Bounty boost activated: x3 for 1m.", last(alice));
        alice.incrementStatistic(Statistic.MOB_KILLS, 10);
        assertEquals(6, points(alice));
        breakBlocks(alice, 75);
        assertEquals(9, points(alice));
        alice.incrementStatistic(Statistic.DEATHS, 1);
        // The penalty is not multiplied: 9 - 5 = 4, not a tripled loss of 15.
        assertEquals(4, points(alice));

        drink(alice, 2, 60);
        alice.incrementStatistic(Statistic.MOB_KILLS, 10);
        // The x2 potion replaces x3 rather than stacking with it: 4 + 2 x 2 = 8.
        assertEquals(8, points(alice));

        drink(alice, 5, 0);
        alice.incrementStatistic(Statistic.MOB_KILLS, 10);
        // A 0-second x5 potion ends the x2 boost without one of its own, so 10 kills pay the plain
        // 2.
        assertEquals(10, points(alice));
    }

    @Test
    void pvpKillMovesAllPointsToTheKillerAndOtherDeathsHalveThem() {
        Player alice = join("Alice");
        Player bob = join("Bob");
        setPoints(alice, 30);
        setPoints(bob, 4);
        // The 20-damage hit kills Bob, and his whole 4 moves to Alice: 30 + 4 = 34.
        bob.damage(20, alice);
        assertEquals("You killed Bob and stole 4 points. Total: 34.", last(alice));
        assertEquals("You died to Alice and lost 4 points.", last(bob));
        assertEquals(34, saved(alice));
        assertEquals(0, saved(bob));

        alice.setHealth(0);
        assertEquals("You died and lost 17 points. Remaining: 17.", last(alice));
        // With no killer, half of 34 (17) is lost, and then the DEATHS rule adds the award at
        // index 1 of its list.
        assertEquals(17 + plugin.getConfig().getIntegerList("statistics.DEATHS").get(1), points(alice));
    }

    @Test
    void halvingRoundsTheLossDownAndSelfKillsOrPointlessVictimsMoveNothing() throws Exception {
        // Without the DEATHS rule's penalty, only the death transfer moves points here.
        YamlConfiguration config = readData("config.yml");
        // A 0 at index 1 removes the death penalty, and restart() follows so that the edited file
        // is in use.
        config.set("statistics.DEATHS", List.of(1, 0));
        config.save(dataFile("config.yml"));
        restart();
        Player alice = join("Alice");
        Player bob = join("Bob");
        setPoints(alice, 7);
        alice.setHealth(0);
        // Half of 7 rounds down to 3 lost, leaving 4.
        assertEquals("You died and lost 3 points. Remaining: 4.", last(alice));
        alice.respawn();

        setPoints(alice, 1);
        int seen = alice.getMessages().size();
        alice.setHealth(0);
        // Half of 1 rounds down to 0, so nothing is lost.
        assertEquals(1, points(alice));
        alice.respawn();

        setPoints(alice, 9);
        alice.damage(20, alice);
        // A self-kill is treated as a plain death, not a transfer: half of 9 rounds down to 4,
        // leaving 5.
        assertEquals(5, points(alice));

        bob.damage(20, alice);
        assertEquals(5, points(alice));
        assertEquals(0, points(bob));
        assertEquals("You died and lost 4 points. Remaining: 5.", last(alice));
        // Only the self-kill added a message, so neither the 1-point death nor killing the
        // pointless Bob messaged Alice.
        assertEquals(seen + 1, alice.getMessages().size());
    }
}
