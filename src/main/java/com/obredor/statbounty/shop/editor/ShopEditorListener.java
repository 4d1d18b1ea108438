/*
 * Turns inventory clicks and chat into shop editor actions and hands each one to
 * ShopEditorManager. A click in the editor menu picks a mode and opens the shop layout in that
 * mode. A click in the layout then adds or replaces, removes, or starts a cost edit for the
 * clicked slot. A cost edit stores the slot as pending, closes the inventory and waits for the
 * player's next chat message, which is parsed here and applied on the main thread. Both click
 * handlers receive every click, and each acts only when the inventory's holder is its own marker
 * type.
 */
package com.obredor.statbounty.shop.editor;

import com.obredor.statbounty.shop.editor.ShopEditorManager.EditorMenuHolder;
import com.obredor.statbounty.shop.editor.ShopEditorManager.EditorMode;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;

public class ShopEditorListener implements Listener {

    private final ShopEditorManager editorManager;

    public ShopEditorListener(ShopEditorManager editorManager) {
        this.editorManager = editorManager;
    }

    @EventHandler
    public void onEditorMenuClick(InventoryClickEvent event) {
        Inventory inv = event.getInventory();
        if (!(inv.getHolder() instanceof EditorMenuHolder)) return;

        // Cancelling before any other check stops items being taken from or placed into the menu,
        // even on clicks outside the listed buttons.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) return;
        int slot = event.getRawSlot();

        if (slot == 10) {
            editorManager.openShopLayout(player, EditorMode.ADD_REPLACE);
        } else if (slot == 12) {
            editorManager.openShopLayout(player, EditorMode.SET_COST);
        } else if (slot == 14) {
            editorManager.openShopLayout(player, EditorMode.REMOVE);
        } else if (slot == 16) {
            editorManager.saveAndReload();
            player.sendMessage(ChatColor.GREEN + "Saved and reloaded shop.");
        } else if (slot == 22) {
            player.closeInventory();
        }
    }

    @EventHandler
    public void onEditorLayoutClick(InventoryClickEvent event) {
        Inventory inv = event.getInventory();
        if (!(inv.getHolder() instanceof ShopEditorManager.EditorLayoutHolder holder)) return;

        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) return;
        int slot = event.getRawSlot();

        // Raw slots at or past the top inventory's size belong to the player's own inventory, so
        // with a 54-slot layout raw slot 60 is ignored here.
        if (slot < 0 || slot >= inv.getSize()) return;

        // protect shop bar row 0-8 (still shown, but cannot be edited)
        if (slot >= 0 && slot <= 8) {
            player.sendMessage(ChatColor.RED + "The first row is reserved for shop buttons.");
            return;
        }

        if (holder.getMode() == EditorMode.ADD_REPLACE) {
            // Reopening after the change shows the layout rebuilt from the reloaded config and
            // keeps the player in the same mode.
            editorManager.upsertItemFromHand(player, slot);
            editorManager.openShopLayout(player, EditorMode.ADD_REPLACE);
            return;
        }

        if (holder.getMode() == EditorMode.REMOVE) {
            editorManager.removeItem(player, slot);
            editorManager.openShopLayout(player, EditorMode.REMOVE);
            return;
        }

        if (holder.getMode() == EditorMode.SET_COST) {
            editorManager.setPendingChatCost(player.getUniqueId(), slot);
            player.closeInventory();
            player.sendMessage(ChatColor.YELLOW + "Type the new cost for slot " + slot + " in chat.");
        }
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        Integer slot = editorManager.getPendingChatCostSlot(uuid);
        // Players with no pending cost edit chat normally.
        if (slot == null) return;

        event.setCancelled(true);

        String msg = event.getMessage().trim();
        int cost;
        try {
            cost = Integer.parseInt(msg);
        } catch (NumberFormatException ex) {
            player.sendMessage(ChatColor.RED + "Please enter a valid number.");
            // Invalid or negative input leaves the pending slot in place, so the player's next
            // message is tried again. For example, "12x" gets this message, and a later "12" sets
            // the cost.
            return;
        }

        if (cost < 0) {
            player.sendMessage(ChatColor.RED + "Cost must be 0 or higher.");
            return;
        }

        editorManager.clearPendingChatCost(uuid);

        // Chat runs async; do the Bukkit API calls on the main thread
        // setCost edits and saves config and opens an inventory, which must happen on the main
        // thread.
        editorManager.getPlugin().getServer().getScheduler().runTask(editorManager.getPlugin(), () -> {
            editorManager.setCost(player, slot, cost);
            // Return to editor menu
            editorManager.openEditorMenu(player);
        });
    }
}
