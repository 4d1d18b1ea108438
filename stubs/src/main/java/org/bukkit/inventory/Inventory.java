// Stand-in for the Bukkit API (stubs/): only what StatBounty calls, written from those calls.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Material;

/** Numbered slots of item stacks; an empty slot holds null. */
public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public int getSize() {
        return items.length;
    }

    public String getTitle() {
        return title;
    }

    public ItemStack getItem(int index) {
        return items[index];
    }

    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType() == Material.AIR ? null : item;
    }

    public ItemStack[] getContents() {
        return items.clone();
    }

    public void clear() {
        Arrays.fill(items, null);
    }

    /** The slots addItem and removeItem use: all of them here, a player's 36 in PlayerInventory. */
    protected int getStorageSize() {
        return items.length;
    }

    /**
     * Tops up similar stacks to their material's stack size, then fills empty slots. Returns what did
     * not fit, keyed by the index of the argument it came from: that argument, its amount set to the
     * part that did not fit, as the server does.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            int left = stack.getAmount();
            int max = stack.getMaxStackSize();
            for (int pass = 0; pass < 2; pass++) {
                for (int slot = 0; slot < getStorageSize() && left > 0; slot++) {
                    ItemStack there = items[slot];
                    if (pass == 0 && there != null && there.isSimilar(stack) && there.getAmount() < max) {
                        int moved = Math.min(left, max - there.getAmount());
                        there.setAmount(there.getAmount() + moved);
                        left -= moved;
                    } else if (pass == 1 && there == null) {
                        items[slot] = stack.clone();
                        items[slot].setAmount(Math.min(left, max));
                        left -= items[slot].getAmount();
                    }
                }
            }
            if (left > 0) {
                stack.setAmount(left);
                leftover.put(i, stack);
            }
        }
        return leftover;
    }

    /** Takes the amounts of similar stacks out; returns what could not be found, by argument index. */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            int left = stacks[i].getAmount();
            for (int slot = 0; slot < getStorageSize() && left > 0; slot++) {
                ItemStack there = items[slot];
                if (there != null && there.isSimilar(stacks[i])) {
                    int taken = Math.min(left, there.getAmount());
                    there.setAmount(there.getAmount() - taken);
                    left -= taken;
                    if (there.getAmount() == 0) {
                        items[slot] = null;
                    }
                }
            }
            if (left > 0) {
                ItemStack rest = stacks[i].clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }
}
