/*
 * Creates and reads bounty potions, which are identified by three persistent-data keys the caller
 * supplies: a byte marker, an integer multiplier and an integer duration in seconds.
 * createBountyPotion writes the display name, the lore and the data. isBountyPotion checks for the
 * marker on a POTION item. The getters read the stored values and fall back to 1 and 0 when the
 * item is not a bounty potion or a key is missing. Values are clamped both when written and when
 * read.
 */
package com.obredor.statbounty.boost;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class BountyPotionService {
    private final NamespacedKey keyMarker;
    private final NamespacedKey keyMultiplier;
    private final NamespacedKey keyDurationSeconds;

    public BountyPotionService(NamespacedKey keyMarker, NamespacedKey keyMultiplier, NamespacedKey keyDurationSeconds) {
        this.keyMarker = keyMarker;
        this.keyMultiplier = keyMultiplier;
        this.keyDurationSeconds = keyDurationSeconds;
    }

    public ItemStack createBountyPotion(int multiplier, int durationSeconds, int amount) {
        // Amount is clamped, so 0 or a negative amount becomes 1.
        ItemStack stack = new ItemStack(Material.POTION, Math.max(1, amount));
        ItemMeta metaAny = stack.getItemMeta();
        // Without meta the stack is a plain potion with no marker, so isBountyPotion will reject
        // it.
        if (metaAny == null) {
            return stack;
        }

        metaAny.setDisplayName(ChatColor.GOLD + "Bounty Potion");

        List<String> lore = new ArrayList<>();
        // The lore shows the same clamped values that are stored below, so text and data agree.
        lore.add(ChatColor.GRAY + "Earn " + ChatColor.GOLD + "x" + Math.max(1, multiplier)
                + ChatColor.GRAY + " bounty points");
        lore.add(ChatColor.GRAY + "Duration: " + ChatColor.GOLD + formatSeconds(Math.max(0, durationSeconds)));
        metaAny.setLore(lore);

        PersistentDataContainer pdc = metaAny.getPersistentDataContainer();
        // Recognition uses only this marker, never the display name or the lore, so renaming the
        // item has no effect.
        pdc.set(this.keyMarker, PersistentDataType.BYTE, (byte) 1);
        pdc.set(this.keyMultiplier, PersistentDataType.INTEGER, Math.max(1, multiplier));
        pdc.set(this.keyDurationSeconds, PersistentDataType.INTEGER, Math.max(0, durationSeconds));

        stack.setItemMeta(metaAny);
        return stack;
    }

    /**
     * For example, 180 seconds becomes "3m".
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

    public boolean isBountyPotion(ItemStack stack) {
        // Checking the type first means a marker on any other material is ignored.
        if (stack == null || stack.getType() != Material.POTION) {
            return false;
        }
        ItemMeta metaAny = stack.getItemMeta();
        if (metaAny == null) {
            return false;
        }
        PersistentDataContainer pdc = metaAny.getPersistentDataContainer();
        Byte marker = pdc.get(this.keyMarker, PersistentDataType.BYTE);
        // The boxed Byte is unboxed here, which is why the null check has to come first.
        return marker != null && marker == (byte) 1;
    }

    public int getMultiplier(ItemStack stack) {
        if (!isBountyPotion(stack)) {
            return 1;
        }
        ItemMeta metaAny = stack.getItemMeta();
        if (metaAny == null) {
            return 1;
        }
        PersistentDataContainer pdc = metaAny.getPersistentDataContainer();
        Integer mult = pdc.get(this.keyMultiplier, PersistentDataType.INTEGER);
        // A missing key gives 1, and a stored value of 0 or less is raised to 1.
        return mult == null ? 1 : Math.max(1, mult);
    }

    public int getDurationSeconds(ItemStack stack) {
        if (!isBountyPotion(stack)) {
            return 0;
        }
        ItemMeta metaAny = stack.getItemMeta();
        if (metaAny == null) {
            return 0;
        }
        PersistentDataContainer pdc = metaAny.getPersistentDataContainer();
        Integer seconds = pdc.get(this.keyDurationSeconds, PersistentDataType.INTEGER);
        // A missing key gives 0, which the boost manager turns into an immediately expired boost.
        return seconds == null ? 0 : Math.max(0, seconds);
    }
}
