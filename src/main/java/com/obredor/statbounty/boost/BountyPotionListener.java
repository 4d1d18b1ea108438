/*
 * Connects bounty potion items to timed boosts and to crafting. When a player consumes an item
 * that the service recognises as a bounty potion, the listener reads the potion's multiplier and
 * duration, passes them to the boost manager in milliseconds and tells the player. During crafting
 * it looks at the grid, and if it holds exactly two items, a bounty potion plus an armadillo scute
 * or a honeycomb, it replaces the result with one new potion. That new potion takes fixed values
 * for its ingredient, whatever values the input potion carried.
 */
package com.obredor.statbounty.boost;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;

public class BountyPotionListener implements Listener {
    // Default boosts (used when ingredient is recognized)
    private static final int SCUTE_MULTIPLIER = 3;
    /**
     * Scute trades time for strength: x3 for 90 seconds, against honey's x2 for 480 seconds.
     */
    private static final int SCUTE_DURATION_SECONDS = 90;

    private static final int HONEY_MULTIPLIER = 2;
    private static final int HONEY_DURATION_SECONDS = 480;

    private final BountyBoostManager boostManager;
    private final BountyPotionService potionService;

    public BountyPotionListener(BountyBoostManager boostManager, BountyPotionService potionService) {
        this.boostManager = boostManager;
        this.potionService = potionService;
    }

    @EventHandler
    public void onConsume(PlayerItemConsumeEvent event) {
        ItemStack item = event.getItem();
        if (!potionService.isBountyPotion(item)) {
            return;
        }

        Player player = event.getPlayer();
        // Both values come from the item's persistent data, so the multiplier is at least 1 and
        // the duration at least 0.
        int multiplier = potionService.getMultiplier(item);
        int durationSeconds = potionService.getDurationSeconds(item);
        // The long literal keeps the multiplication in long arithmetic; for example, 90 seconds
        // becomes 90000 ms.
        boostManager.activate(player, multiplier, durationSeconds * 1000L);
        // For example, a scute potion reports "x3 for 1m 30s".
        player.sendMessage(ChatColor.GOLD + "Bounty boost activated: x" + multiplier + " for " + formatSeconds(durationSeconds) + ".");
    }

    @EventHandler
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        CraftingInventory inv = event.getInventory();
        ItemStack[] matrix = inv.getMatrix();

        ItemStack result = getUpgradeRecipeResult(matrix);
        // If no upgrade matches, the result the server already computed for the grid is left as it
        // is.
        if (result != null) {
            inv.setResult(result);
        }
    }

    private ItemStack getUpgradeRecipeResult(ItemStack[] matrix) {
        // Accept shapeless style: exactly two items in any slots:
        // 1) a Bounty Potion
        // 2) one ingredient (scute or honeycomb)
        List<ItemStack> items = nonAir(matrix);
        if (items.size() != 2) {
            return null;
        }

        ItemStack first = items.get(0);
        ItemStack second = items.get(1);

        // Prefers the first item if both are potions, and gives null if neither is.
        ItemStack maybePotion = potionService.isBountyPotion(first) ? first : (potionService.isBountyPotion(second) ? second : null);
        // If neither item is a potion, this yields first, and the check below rejects the grid. If
        // both are potions, the second one fails the material checks.
        ItemStack maybeIngredient = (maybePotion == first) ? second : first;

        // isBountyPotion returns false for null, which covers the case where neither item is a
        // potion.
        if (!potionService.isBountyPotion(maybePotion)) {
            return null;
        }

        if (maybeIngredient.getType() == Material.ARMADILLO_SCUTE) {
            // The upgrade always yields a single potion, however many the grid holds.
            return potionService.createBountyPotion(SCUTE_MULTIPLIER, SCUTE_DURATION_SECONDS, 1);
        }
        if (maybeIngredient.getType() == Material.HONEYCOMB) {
            return potionService.createBountyPotion(HONEY_MULTIPLIER, HONEY_DURATION_SECONDS, 1);
        }

        return null;
    }

    private static List<ItemStack> nonAir(ItemStack[] matrix) {
        List<ItemStack> out = new ArrayList<>();
        if (matrix == null) {
            return out;
        }
        for (ItemStack item : matrix) {
            // Null slots and air both count as empty.
            if (item != null && item.getType() != Material.AIR) {
                out.add(item);
            }
        }
        return out;
    }

    /**
     * For example, 90 gives "1m 30s", 480 gives "8m", 45 gives "45s", and zero or a negative value
     * gives "0s".
     */
    private static String formatSeconds(int seconds) {
        if (seconds <= 0) {
            return "0s";
        }
        int mins = seconds / 60;
        int secs = seconds % 60;
        if (mins <= 0) {
            return secs + "s";
        }
        if (secs == 0) {
            return mins + "m";
        }
        return mins + "m " + secs + "s";
    }
}
