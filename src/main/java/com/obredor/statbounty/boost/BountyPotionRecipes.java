/*
 * Registers one shaped recipe that crafts two bounty potions with a x2 multiplier for 180 seconds.
 * Glass flanks netherite scrap on the top row, glowstone blocks or dust fill the side slots, and a
 * Strength potion sits in the centre with an ominous trial key below it.
 */
package com.obredor.statbounty.boost;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionType;

public final class BountyPotionRecipes {
    private BountyPotionRecipes() {
    }

    public static void register(JavaPlugin plugin, BountyPotionService potionService) {
        ItemStack result = potionService.createBountyPotion(2, 180, 2);

        // The key is namespaced to the plugin.
        ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(plugin, "bounty_potion"), result);
        recipe.shape(
                "GNG",
                "SPS",
                "SKS"
        );

        recipe.setIngredient('G', Material.GLASS);
        recipe.setIngredient('N', Material.NETHERITE_SCRAP);
        // MaterialChoice accepts either material in every S slot.
        recipe.setIngredient('S', new RecipeChoice.MaterialChoice(Material.GLOWSTONE, Material.GLOWSTONE_DUST));

        ItemStack strength2 = new ItemStack(Material.POTION);
        // If the meta is not PotionMeta, the centre ingredient stays a plain potion.
        if (strength2.getItemMeta() instanceof PotionMeta meta) {
            // If setting the stronger type throws, the plain Strength type is used instead.
            try {
                meta.setBasePotionType(PotionType.STRONG_STRENGTH);
            } catch (Throwable ignored) {
                meta.setBasePotionType(PotionType.STRENGTH);
            }
            strength2.setItemMeta(meta);
        }
        // ExactChoice compares the whole item, meta included, so only a potion with this base type
        // fits the centre slot.
        recipe.setIngredient('P', new RecipeChoice.ExactChoice(strength2));

        recipe.setIngredient('K', Material.OMINOUS_TRIAL_KEY);

        plugin.getServer().addRecipe(recipe);
    }
}
