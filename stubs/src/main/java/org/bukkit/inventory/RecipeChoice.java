// Stand-in for the Bukkit API (stubs/): only what StatBounty calls, written from those calls.
package org.bukkit.inventory;

import java.util.List;
import java.util.function.Predicate;

import org.bukkit.Material;

/** What a recipe accepts in one cell. */
public interface RecipeChoice extends Predicate<ItemStack> {

    /** Any item of one of the materials. */
    class MaterialChoice implements RecipeChoice {
        private final List<Material> choices;

        public MaterialChoice(Material... choices) {
            this.choices = List.of(choices);
        }

        @Override
        public boolean test(ItemStack item) {
            return choices.contains(item.getType());
        }
    }

    /** Only an item similar to this one: same type and meta. */
    class ExactChoice implements RecipeChoice {
        private final ItemStack item;

        public ExactChoice(ItemStack item) {
            this.item = item.clone();
        }

        @Override
        public boolean test(ItemStack other) {
            return item.isSimilar(other);
        }
    }
}
