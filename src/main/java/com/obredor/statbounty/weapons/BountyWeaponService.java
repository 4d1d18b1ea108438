/*
 * Builds tagged custom weapon items and recognises them again later. createWeapon picks a
 * material, gold display name and lore from the WeaponType, writes the type's enum name into the
 * item's persistent data under the key given to the constructor, then adds enchantments.
 * getWeaponType reads that same key back to map an item to its type. The key is the state linking
 * the two, so items made under one key are not recognised by a service built with another.
 */
package com.obredor.statbounty.weapons;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class BountyWeaponService {
    private final NamespacedKey weaponTypeKey;

    public BountyWeaponService(NamespacedKey weaponTypeKey) {
        this.weaponTypeKey = weaponTypeKey;
    }

    public ItemStack createWeapon(WeaponType type) {
        ItemStack item = new ItemStack(getMaterial(type));
        ItemMeta meta = item.getItemMeta();
        // Without meta the bare material is returned untagged, so getWeaponType will later report
        // null for it.
        if (meta == null) {
            return item;
        }
        meta.setDisplayName(getDisplayName(type));
        meta.setLore(getLore(type));
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        pdc.set(weaponTypeKey, PersistentDataType.STRING, type.name());
        item.setItemMeta(meta);
        // Enchantments are added after setItemMeta because that call replaces the item's meta,
        // which would drop enchantments added earlier; the unsafe variant permits levels above the
        // normal maximum, such as Unbreaking 10.
        item.addUnsafeEnchantment(Enchantment.UNBREAKING, 10);
        // Only swords and axes get Sharpness 6; a mace gets Unbreaking alone.
        if (type == WeaponType.SWORD || type == WeaponType.AXE) {
            item.addUnsafeEnchantment(Enchantment.SHARPNESS, 6);
        }
        return item;
    }

    public WeaponType getWeaponType(ItemStack item) {
        // Null, air and untagged items all yield null rather than an exception, so callers can
        // pass any held item.
        if (item == null || item.getType() == Material.AIR) {
            return null;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return null;
        }
        String raw = meta.getPersistentDataContainer().get(weaponTypeKey, PersistentDataType.STRING);
        if (raw == null) {
            return null;
        }
        // A stored name that no longer matches a constant, such as after an enum rename, falls
        // back to null.
        try {
            return WeaponType.valueOf(raw);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    public double getPassivePointMultiplier(WeaponType weaponType) {
        return 1.0D;
    }

    private Material getMaterial(WeaponType type) {
        switch (type) {
            case SWORD:
                return Material.NETHERITE_SWORD;
            case AXE:
                return Material.NETHERITE_AXE;
            case MACE:
                return Material.MACE;
            // A type without a case here throws, so any new WeaponType constant needs entries in
            // this switch and in getDisplayName before createWeapon can build it.
            default:
                throw new IncompatibleClassChangeError();
        }
    }

    private String getDisplayName(WeaponType type) {
        switch (type) {
            case SWORD:
                return ChatColor.GOLD + "Bounty Sword";
            case AXE:
                return ChatColor.GOLD + "Bounty Axe";
            case MACE:
                return ChatColor.GOLD + "Bounty Mace";
            default:
                throw new IncompatibleClassChangeError();
        }
    }

    /**
     * The lore is display text only; the abilities, cooldowns and costs it lists are not applied
     * by this method. Blank lines separate the header, the type's three ability lines and the
     * control hints.
     */
    private List<String> getLore(WeaponType type) {
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Custom Weapon");
        lore.add(" ");
        switch (type) {
            case SWORD:
                lore.add(ChatColor.YELLOW + "Passive: " + ChatColor.WHITE + "Fire Resistance");
                lore.add(ChatColor.YELLOW + "Ability 1: " + ChatColor.WHITE + "Steal 1 point per hit (10s)" + ChatColor.GRAY + " [120s CD]");
                lore.add(ChatColor.YELLOW + "Ability 2: " + ChatColor.WHITE + "45s kill window -> 2x victim points" + ChatColor.GRAY + " [Cost: 2]");
                break;
            case AXE:
                lore.add(ChatColor.YELLOW + "Passive: " + ChatColor.WHITE + "Speed II");
                lore.add(ChatColor.YELLOW + "Ability 1: " + ChatColor.WHITE + "Triple armor damage (15s)" + ChatColor.GRAY + " [120s CD]");
                lore.add(ChatColor.YELLOW + "Ability 2: " + ChatColor.WHITE + "Sword attack speed (20s)" + ChatColor.GRAY + " [Cost: 3]");
                break;
            case MACE:
                lore.add(ChatColor.YELLOW + "Passive: " + ChatColor.WHITE + "Strength II");
                lore.add(ChatColor.YELLOW + "Ability 1: " + ChatColor.WHITE + "Toggle Density VI / Breach V" + ChatColor.GRAY + " [5s CD]");
                lore.add(ChatColor.YELLOW + "Ability 2: " + ChatColor.WHITE + "Next hit freezes target (3s)" + ChatColor.GRAY + " [Cost: 4]");
                break;
        }
        lore.add(" ");
        lore.add(ChatColor.DARK_GRAY + "Right-click: Ability 1");
        lore.add(ChatColor.DARK_GRAY + "Shift+Right-click: Ability 2");
        return lore;
    }

    public enum WeaponType {
        SWORD,
        AXE,
        MACE
    }
}
