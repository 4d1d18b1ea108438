// Stand-in for the Bukkit API (stubs/): only what StatBounty calls, written from those calls.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/** Rows of ingredient letters; a space, or a letter without an ingredient, is an empty cell. */
public class ShapedRecipe {
    private final ItemStack result;
    private final Map<Character, RecipeChoice> ingredients = new HashMap<>();
    private String[] rows = new String[0];

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.result = result.clone();
    }

    public ItemStack getResult() {
        return result.clone();
    }

    public ShapedRecipe shape(String... shape) {
        this.rows = shape.clone();
        return this;
    }

    public ShapedRecipe setIngredient(char letter, Material material) {
        return setIngredient(letter, new RecipeChoice.MaterialChoice(material));
    }

    public ShapedRecipe setIngredient(char letter, RecipeChoice choice) {
        ingredients.put(letter, choice);
        return this;
    }

    /** True when the square grid holds the shape at some offset and nothing outside it. */
    public boolean matches(ItemStack[] matrix) {
        int side = (int) Math.round(Math.sqrt(matrix.length));
        int width = 0;
        for (String row : rows) {
            width = Math.max(width, row.length());
        }
        for (int dy = 0; dy + rows.length <= side; dy++) {
            for (int dx = 0; dx + width <= side; dx++) {
                if (matchesAt(matrix, side, dx, dy)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matchesAt(ItemStack[] matrix, int side, int dx, int dy) {
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                int row = y - dy;
                int column = x - dx;
                char letter = row >= 0 && row < rows.length && column >= 0 && column < rows[row].length()
                        ? rows[row].charAt(column) : ' ';
                ItemStack item = matrix[y * side + x];
                boolean empty = item == null || item.getType() == Material.AIR;
                RecipeChoice choice = ingredients.get(letter);
                if (choice == null ? !empty : empty || !choice.test(item)) {
                    return false;
                }
            }
        }
        return true;
    }
}
