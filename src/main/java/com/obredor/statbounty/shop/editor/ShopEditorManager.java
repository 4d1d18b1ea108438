/*
 * Builds the shop editor inventories and writes edits straight into the plugin's shop.items
 * config, saving and reloading the shop after each change. The menu buttons sit in slots 10, 12,
 * 14, 16 and 22, which are the slots the listener checks. The layout view is filled from
 * ShopManager.createShopInventory. Entries are found by their stored slot value rather than by
 * key, so upsert, remove and set-cost each scan shop.items and act on the first match. Each
 * player's pending chat cost edit is held here between the layout click and the chat reply.
 */
package com.obredor.statbounty.shop.editor;

import com.obredor.statbounty.StatBounty;
import com.obredor.statbounty.shop.ShopManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ShopEditorManager {

    public static final String EDITOR_MENU_TITLE = ChatColor.DARK_GRAY + "Shop Editor";
    public static final String EDITOR_LAYOUT_TITLE_PREFIX = ChatColor.DARK_GRAY + "Edit Slot: ";

    private final StatBounty plugin;
    private final ShopManager shopManager;

    // chat cost editing support
    private final Map<UUID, Integer> pendingCostSlot = new ConcurrentHashMap<>();

    public ShopEditorManager(StatBounty plugin, ShopManager shopManager) {
        this.plugin = plugin;
        this.shopManager = shopManager;
    }

    public ShopManager getShopManager() {
        return shopManager;
    }

    public StatBounty getPlugin() {
        return plugin;
    }

    public void openEditorMenu(Player player) {
        // 27 slots make three rows: the buttons at 10 to 16 sit in the middle row, and Close at 22
        // sits in the centre of the bottom row.
        Inventory inv = Bukkit.createInventory(new EditorMenuHolder(), 27, EDITOR_MENU_TITLE);

        inv.setItem(10, named(Material.HOPPER, "&aAdd/Replace Item", List.of(
                "&7Click, then choose a slot",
                "&7Uses the item in your main hand"
        )));

        inv.setItem(12, named(Material.EMERALD, "&eSet Cost", List.of(
                "&7Click, then choose a slot",
                "&7Then type a number in chat"
        )));

        inv.setItem(14, named(Material.LAVA_BUCKET, "&cRemove Item", List.of(
                "&7Click, then choose a slot"
        )));

        inv.setItem(16, named(Material.LIME_DYE, "&aSave & Reload", List.of(
                "&7Writes config.yml and reloads shop"
        )));

        inv.setItem(22, named(Material.BARRIER, "&cClose", List.of("&7Close this menu")));

        player.openInventory(inv);
    }

    public void openShopLayout(Player player, EditorMode mode) {
        String title = EDITOR_LAYOUT_TITLE_PREFIX + mode.displayName();
        // The holder carries the mode, and the listener reads it back on each click to decide what
        // that click does.
        Inventory inv = Bukkit.createInventory(new EditorLayoutHolder(mode), shopManagerSize(), title);

        // Use ShopManager to render current layout (this will show configured items)
        Inventory filled = shopManager.createShopInventory(player, inv.getHolder());

        // copy the rendered items into the editor inventory
        for (int i = 0; i < filled.getSize(); i++) {
            inv.setItem(i, filled.getItem(i));
        }

        // Fill empty slots with glass panes
        ItemStack filler = named(Material.GRAY_STAINED_GLASS_PANE, " ", null);
        for (int i = 0; i < inv.getSize(); i++) {
            // Every empty slot gets the same unnamed pane, so the layout has no gaps; a click on a
            // pane still counts as that slot.
            if (inv.getItem(i) == null) inv.setItem(i, filler);
        }

        player.openInventory(inv);
    }

    private int shopManagerSize() {
        // Clamps the size to 9..54 and rounds up to a whole row: 5 becomes 9, 60 becomes 54, and
        // 20 becomes (2 + 1) * 9 = 27.
        int size = plugin.getConfig().getInt("shop.size", 54);
        if (size < 9) size = 9;
        if (size > 54) size = 54;
        if (size % 9 != 0) size = ((size / 9) + 1) * 9;
        return size;
    }

    /**
     * Replaces any earlier pending slot for the player. The map is written here on the main thread
     * and read from the asynchronous chat event, which is why it is a concurrent map.
     */
    public void setPendingChatCost(UUID playerId, int slot) {
        pendingCostSlot.put(playerId, slot);
    }

    public Integer getPendingChatCostSlot(UUID playerId) {
        return pendingCostSlot.get(playerId);
    }

    public void clearPendingChatCost(UUID playerId) {
        pendingCostSlot.remove(playerId);
    }

    public void saveAndReload() {
        // Saving comes first, so the file already holds the edit when the shop manager reloads.
        plugin.saveConfig();
        shopManager.reload();
    }

    /* ---------------------------
     * Config editing operations
     * --------------------------- */

    public void upsertItemFromHand(Player player, int slot) {
        ItemStack inHand = player.getInventory().getItemInMainHand();
        if (inHand == null || inHand.getType() == Material.AIR) {
            player.sendMessage(ChatColor.RED + "Hold the item in your main hand first.");
            return;
        }

        // Use slot numbering for config keys (slot_<n>), unless an entry already holds this slot
        // under another key: that entry is replaced.
        String key = "slot_" + slot;
        ConfigurationSection items = plugin.getConfig().getConfigurationSection("shop.items");
        if (items != null) {
            // An entry without a slot field reads as -1 and never matches. For example, an entry
            // under "sword" with slot 20 is overwritten in place rather than getting slot_20 added
            // beside it.
            for (String existing : items.getKeys(false)) {
                if (plugin.getConfig().getInt("shop.items." + existing + ".slot", -1) == slot) {
                    key = existing;
                    break;
                }
            }
        }
        String path = "shop.items." + key;

        // Store both the item and the material/amount fields
        plugin.getConfig().set(path + ".slot", slot);
        // Cloning stores a separate copy of the held stack, meta included, rather than the stack
        // object in the player's hand.
        plugin.getConfig().set(path + ".item", inHand.clone());
        plugin.getConfig().set(path + ".material", inHand.getType().name());
        plugin.getConfig().set(path + ".amount", inHand.getAmount());

        // Buyable and action are reset on every upsert, even when the replaced entry had other
        // values.
        plugin.getConfig().set(path + ".buyable", true);
        plugin.getConfig().set(path + ".action", "PURCHASE");

        // An existing cost survives a replace; only a new entry starts at 0.
        if (!plugin.getConfig().contains(path + ".cost")) {
            plugin.getConfig().set(path + ".cost", 0);
        }

        saveAndReload();
        player.sendMessage(ChatColor.GREEN + "Saved shop item at slot " + slot + ".");
    }

    public void removeItem(Player player, int slot) {
        ConfigurationSection items = plugin.getConfig().getConfigurationSection("shop.items");
        if (items == null) {
            player.sendMessage(ChatColor.RED + "No shop items section found.");
            return;
        }

        String toRemove = null;
        // Only the first entry with this slot is removed, matched on the same slot field as the
        // upsert, with -1 for entries that lack one.
        for (String key : items.getKeys(false)) {
            int s = plugin.getConfig().getInt("shop.items." + key + ".slot", -1);
            if (s == slot) {
                toRemove = key;
                break;
            }
        }

        if (toRemove == null) {
            player.sendMessage(ChatColor.RED + "No item found in that slot.");
            return;
        }

        // Setting a path to null in a Bukkit configuration deletes that section, which drops every
        // field of the entry.
        plugin.getConfig().set("shop.items." + toRemove, null);
        saveAndReload();
        player.sendMessage(ChatColor.GREEN + "Removed shop item from slot " + slot + ".");
    }

    /**
     * Expects a cost already checked by the caller; the chat handler rejects negatives before
     * scheduling this on the main thread.
     */
    public void setCost(Player player, int slot, int cost) {
        ConfigurationSection items = plugin.getConfig().getConfigurationSection("shop.items");
        if (items == null) {
            player.sendMessage(ChatColor.RED + "No shop items section found.");
            return;
        }

        String foundKey = null;
        for (String key : items.getKeys(false)) {
            int s = plugin.getConfig().getInt("shop.items." + key + ".slot", -1);
            if (s == slot) {
                foundKey = key;
                break;
            }
        }

        if (foundKey == null) {
            player.sendMessage(ChatColor.RED + "No item found in that slot.");
            return;
        }

        plugin.getConfig().set("shop.items." + foundKey + ".cost", cost);
        saveAndReload();
        player.sendMessage(ChatColor.GREEN + "Set cost for slot " + slot + " to " + cost + " points.");
    }

    /* ---------------------------
     * Helpers
     * --------------------------- */

    private ItemStack named(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // '&' codes become colour codes. The filler's name is a single space, and a null or
            // empty lore list leaves the item with no lore.
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
            if (lore != null && !lore.isEmpty()) {
                List<String> out = new ArrayList<>();
                for (String line : lore) out.add(ChatColor.translateAlternateColorCodes('&', line));
                meta.setLore(out);
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    /* ---------------------------
     * Internal types
     * --------------------------- */

    public enum EditorMode {
        ADD_REPLACE("Add/Replace"),
        SET_COST("Set Cost"),
        REMOVE("Remove");

        private final String display;

        EditorMode(String display) {
            this.display = display;
        }

        public String displayName() {
            return display;
        }
    }

    /**
     * Serves only as a type marker that the listener checks with instanceof; it keeps no reference
     * to its inventory.
     */
    public static final class EditorMenuHolder implements InventoryHolder {
        @Override
        public Inventory getInventory() {
            return null;
        }
    }

    /**
     * A type marker like the menu holder, but it also carries the mode chosen in the menu.
     */
    public static final class EditorLayoutHolder implements InventoryHolder {
        private final EditorMode mode;

        public EditorLayoutHolder(EditorMode mode) {
            this.mode = mode;
        }

        public EditorMode getMode() {
            return mode;
        }

        @Override
        public Inventory getInventory() {
            return null;
        }
    }
}
