// Stand-in for the Bukkit API (stubs/): only what StatBounty calls, written from those calls.
package org.bukkit.inventory;

import java.util.Arrays;

/** 36 storage slots (the main hand is slot 0), then boots, leggings, chestplate, helmet and the off hand. */
public class PlayerInventory extends Inventory {
    private static final int STORAGE = 36;

    public PlayerInventory() {
        super(null, STORAGE + 5, "Inventory");
    }

    @Override
    protected int getStorageSize() {
        return STORAGE;
    }

    public ItemStack getItemInMainHand() {
        return getItem(0);
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(0, item);
    }

    public ItemStack[] getArmorContents() {
        return Arrays.copyOfRange(getContents(), STORAGE, STORAGE + 4);
    }

    public void setArmorContents(ItemStack[] armor) {
        for (int i = 0; i < 4; i++) {
            setItem(STORAGE + i, armor[i]);
        }
    }
}
