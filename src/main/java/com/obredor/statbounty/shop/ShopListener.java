package com.obredor.statbounty.shop;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;

/**
 * Turns clicks in the shop GUI into ShopManager actions. Nothing can be moved in or out of the
 * shop, so items leave it only by being bought.
 */
public class ShopListener implements Listener {

    private final ShopManager shopManager;

    public ShopListener(ShopManager shopManager) {
        this.shopManager = shopManager;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Inventory inv = event.getInventory();
        // The shop is recognised by its holder, not its title.
        if (!shopManager.isShopInventory(inv)) {
            return;
        }

        // Cancelled before any other check, so clicks in the player's own inventory below can't
        // move items either.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        int raw = event.getRawSlot();
        // Raw slots past the top inventory belong to the player's own inventory and do nothing
        // more.
        if (raw < 0 || raw >= inv.getSize()) {
            return;
        }

        ShopManager.ShopEntry entry = shopManager.getEntry(raw);
        if (entry == null) {
            return;
        }

        shopManager.handleClick(player, entry);
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (shopManager.isShopInventory(event.getInventory())) {
            event.setCancelled(true);
        }
    }
}
