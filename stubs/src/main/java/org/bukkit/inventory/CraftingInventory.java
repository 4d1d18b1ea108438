// Stand-in for the Bukkit API and the Minecraft server (stubs/): a crafting grid. Slot 0 is the
// result, then the grid row by row.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.event.inventory.PrepareItemCraftEvent;

public class CraftingInventory extends Inventory {

    /** A 2x2 grid has 4 cells, a crafting table's 3x3 has 9. */
    public CraftingInventory(InventoryHolder holder, int gridCells) {
        super(holder, gridCells + 1, "Crafting");
    }

    public ItemStack[] getMatrix() {
        return Arrays.copyOfRange(getContents(), 1, getSize());
    }

    /** Puts items in the grid: the server's recipes decide the result, then PrepareItemCraftEvent fires. */
    public void setMatrix(ItemStack[] matrix) {
        for (int i = 0; i < matrix.length; i++) {
            setItem(i + 1, matrix[i]);
        }
        setResult(Bukkit.getServer().getCraftingResult(getMatrix()));
        Bukkit.getServer().getPluginManager().callEvent(new PrepareItemCraftEvent(this));
    }

    public ItemStack getResult() {
        return getItem(0);
    }

    public void setResult(ItemStack result) {
        setItem(0, result);
    }
}
