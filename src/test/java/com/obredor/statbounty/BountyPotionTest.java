/*
 * Checks bounty potion crafting by laying item arrays into a crafting grid and reading its result,
 * then has a joined player drink the potions. recipe builds the 3x3 pattern around a given middle
 * item, and strength makes a plain potion of a given base type. describe reduces a stack to its
 * amount, stripped name and lore for comparison. drink puts the item in the main hand, consumes it
 * and returns the chat lines sent meanwhile.
 */
package com.obredor.statbounty;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Statistic;
import org.bukkit.entity.Player;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionType;
import org.junit.jupiter.api.Test;

/** The bounty potion recipe, its upgrades and the boost a drink starts. */
class BountyPotionTest extends PluginTestBase {

    static ItemStack item(Material type) {
        return new ItemStack(type);
    }

    static ItemStack strength(PotionType type) {
        ItemStack potion = item(POTION);
        PotionMeta meta = (PotionMeta) potion.getItemMeta();
        meta.setBasePotionType(type);
        potion.setItemMeta(meta);
        return potion;
    }

    /**
     * The cells are read row by row; index 4, the centre, is the only one that varies, and the
     * other eight are fixed ingredients.
     */
    static ItemStack[] recipe(ItemStack middle) {
        return new ItemStack[] {item(GLASS), item(NETHERITE_SCRAP), item(GLASS), item(GLOWSTONE), middle,
                item(GLOWSTONE_DUST), item(GLOWSTONE_DUST), item(OMINOUS_TRIAL_KEY), item(GLOWSTONE)};
    }

    /** Lays the cells in the player's 2x2 grid, or a table's 3x3 when there are more than 4, and returns the result. */
    static ItemStack craft(ItemStack... cells) {
        // Arrays.copyOf pads with nulls up to the grid size, so two cells fill the first two of
        // four, and a nine-cell array keeps its last cell at index 8.
        int size = cells.length > 4 ? 9 : 4;
        CraftingInventory grid = new CraftingInventory(null, size);
        grid.setMatrix(Arrays.copyOf(cells, size));
        return grid.getResult();
    }

    static ItemStack bountyPotions() {
        return craft(recipe(strength(PotionType.STRONG_STRENGTH)));
    }

    static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        return item.getAmount() + " " + ChatColor.stripColor(meta.getDisplayName()) + " " + strip(meta.getLore());
    }

    List<String> drink(Player player, ItemStack item) {
        player.getInventory().setItemInMainHand(item);
        return during(player, player::consume);
    }

    /**
     * The recipe yields 2 potions; drinking one leaves 1 in hand. Under the MOB_KILLS rule of 2
     * points per 10, 10 kills earn 2 points, doubled to 4.
     */
    @Test
    void recipeMakesTwoPotionsAndDrinkingOneDoublesStatisticPoints() {
        ItemStack potions = bountyPotions();
        assertEquals("2 Bounty Potion [Earn x2 bounty points, Duration: 3m]", describe(potions));

        Player alice = join("Alice");
        assertEquals(List.of("Bounty boost activated: x2 for 3m."), drink(alice, potions));
        assertEquals(1, alice.getInventory().getItemInMainHand().getAmount());
        alice.incrementStatistic(Statistic.MOB_KILLS, 10);
        assertEquals(4, points(alice));
    }

    @Test
    void scuteOrHoneycombUpgradesABountyPotionAndOnlyBountyPotionsStartABoost() {
        ItemStack potions = bountyPotions();
        // Scute with a bounty potion makes one potion at x3 for 1m 30s; honeycomb makes one at x2
        // for 8m.
        ItemStack scute = craft(potions, item(ARMADILLO_SCUTE));
        assertEquals("1 Bounty Potion [Earn x3 bounty points, Duration: 1m 30s]", describe(scute));
        // The honeycomb in cell 2 and the potion in cell 8 of a 3x3 grid still match, so placement
        // in the grid doesn't matter.
        ItemStack honey = craft(null, null, item(HONEYCOMB), null, null, null, null, null, potions);
        assertEquals("1 Bounty Potion [Earn x2 bounty points, Duration: 8m]", describe(honey));

        Player alice = join("Alice");
        // A plain Strength II potion gives no boost message, so only bounty potions start a boost.
        assertEquals(List.of(), drink(alice, strength(PotionType.STRONG_STRENGTH)));
        assertEquals(List.of("Bounty boost activated: x3 for 1m 30s."), drink(alice, scute));
    }

    @Test
    void gridsOutsideTheRecipeAndTheUpgradeRuleCraftNothing() {
        assertNull(craft(recipe(strength(PotionType.STRENGTH))));
        assertNull(craft(recipe(item(POTION))));
        ItemStack bounty = bountyPotions();
        // Each grid breaks the upgrade rule: the wrong base potion, two upgrade items, two bounty
        // potions, an item that isn't an upgrade, or no upgrade at all.
        ItemStack[][] grids = {
                {strength(PotionType.STRONG_STRENGTH), item(ARMADILLO_SCUTE)},
                {bounty, item(ARMADILLO_SCUTE), item(HONEYCOMB)},
                {bounty, bounty.clone()},
                {bounty, item(GLOWSTONE)},
                {bounty},
        };
        for (ItemStack[] grid : grids) {
            assertNull(craft(grid), Arrays.toString(grid));
        }
    }
}
