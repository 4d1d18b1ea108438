/*
 * Turns clicks in the auction-house menu and the chat replies that follow into calls on
 * AuctionHouseManager. Control slots refresh, page, toggle remove mode, or close the menu and wait
 * for a price or search query in chat. Any other clicked item is looked up as a listing and then
 * either removed or bought. Chat arrives off the main thread and is matched against pendingChat,
 * and opening the menu or creating a listing is scheduled back onto the main thread. Every click
 * and drag in a menu held by AuctionHolder is cancelled so items cannot be moved.
 */
package com.obredor.statbounty.auction;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class AuctionHouseListener implements Listener {

    /**
     * The kind of chat reply a player is awaiting after closing the menu.
     */
    private enum ChatMode {
        LIST_PRICE,
        SEARCH
    }

    private final AuctionHouseManager auctionHouseManager;
    /**
     * Players waiting for chat input. An entry is removed on cancel, on a search, or on a valid
     * price. An invalid price leaves it in place so the player can retry. Concurrent, because chat
     * events read and remove entries off the main thread.
     */
    private final Map<UUID, ChatMode> pendingChat = new ConcurrentHashMap<>();

    public AuctionHouseListener(AuctionHouseManager auctionHouseManager) {
        this.auctionHouseManager = auctionHouseManager;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Inventory inv = event.getInventory();
        if (!(inv.getHolder() instanceof AuctionHouseManager.AuctionHolder)) {
            return;
        }

        // Cancellation comes before the other checks, so even clicks by non-players or in the
        // player's own inventory cannot move items while the menu is open.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        int raw = event.getRawSlot();
        // Negative raw slots are clicks outside the window, and slots at or above the menu size
        // belong to the player's inventory; neither is handled.
        if (raw < 0 || raw >= inv.getSize()) {
            return;
        }

        // The balance slot only displays information.
        if (raw == AuctionHouseManager.SLOT_BALANCE) {
            return;
        }
        if (raw == AuctionHouseManager.SLOT_REFRESH) {
            auctionHouseManager.refresh(player);
            return;
        }
        // Closing the inventory frees the player to type; putting a mode replaces any mode already
        // pending.
        if (raw == AuctionHouseManager.SLOT_SEARCH) {
            pendingChat.put(player.getUniqueId(), ChatMode.SEARCH);
            player.closeInventory();
            player.sendMessage(ChatColor.YELLOW + "Type your search query in chat (or 'clear' to reset, 'cancel' to abort).");
            return;
        }
        if (raw == AuctionHouseManager.SLOT_REMOVE) {
            auctionHouseManager.toggleRemoveMode(player);
            auctionHouseManager.refresh(player);
            return;
        }
        if (raw == AuctionHouseManager.SLOT_LIST) {
            pendingChat.put(player.getUniqueId(), ChatMode.LIST_PRICE);
            player.closeInventory();
            player.sendMessage(ChatColor.YELLOW + "Type the listing price in chat (points). Type 'cancel' to abort.");
            return;
        }
        if (raw == AuctionHouseManager.SLOT_PREV) {
            int page = auctionHouseManager.getPage(player);
            // Page 0 is the first page, so Previous on it does nothing.
            if (page > 0) {
                auctionHouseManager.setPage(player, page - 1);
                auctionHouseManager.refresh(player);
            }
            return;
        }
        if (raw == AuctionHouseManager.SLOT_NEXT) {
            // No upper limit is checked here; the page is incremented and passed to refresh.
            int page = auctionHouseManager.getPage(player);
            auctionHouseManager.setPage(player, page + 1);
            auctionHouseManager.refresh(player);
            return;
        }

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null) {
            return;
        }

        // Returns null for items that are not listing displays, so empty or decorative slots are
        // ignored.
        AuctionHouseManager.AuctionEntry entry = auctionHouseManager.getAuctionFromDisplay(clicked);
        if (entry == null) {
            return;
        }

        // In remove mode the view is refreshed only when removeListing reports success.
        if (auctionHouseManager.isRemoveMode(player)) {
            if (auctionHouseManager.removeListing(player, entry)) {
                auctionHouseManager.refresh(player);
            }
            return;
        }

        auctionHouseManager.buy(player, entry);
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        Inventory inv = event.getInventory();
        if (!(inv.getHolder() instanceof AuctionHouseManager.AuctionHolder)) {
            return;
        }
        event.setCancelled(true);
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        ChatMode mode = pendingChat.get(uuid);
        // Players who are not awaiting input chat normally.
        if (mode == null) {
            return;
        }

        // Cancelling keeps the reply out of public chat.
        event.setCancelled(true);
        String msg = event.getMessage().trim();
        if (msg.equalsIgnoreCase("cancel")) {
            pendingChat.remove(uuid);
            // Opening an inventory is deferred to the main thread with runTask because this
            // handler runs asynchronously.
            auctionHouseManager.getPlugin().getServer().getScheduler()
                    .runTask(auctionHouseManager.getPlugin(), () -> auctionHouseManager.open(player));
            player.sendMessage(ChatColor.GRAY + "Cancelled.");
            return;
        }

        if (mode == ChatMode.SEARCH) {
            pendingChat.remove(uuid);
            // "clear" in any case passes null to reset the filter; any other text becomes the
            // query.
            if (msg.equalsIgnoreCase("clear")) {
                auctionHouseManager.setSearch(player, null);
            } else {
                auctionHouseManager.setSearch(player, msg);
            }
            // Reopen on main thread
            auctionHouseManager.getPlugin().getServer().getScheduler()
                    .runTask(auctionHouseManager.getPlugin(), () -> auctionHouseManager.open(player));
            return;
        }

        if (mode == ChatMode.LIST_PRICE) {
            int price;
            try {
                // parseInt accepts a sign, so "-5" parses and is rejected below, while "1.5" or a
                // number beyond the int range throws and leaves the entry for another try.
                price = Integer.parseInt(msg);
            } catch (NumberFormatException ex) {
                player.sendMessage(ChatColor.RED + "Please type a valid number (or 'cancel').");
                return;
            }

            // A price of 0 or less leaves the entry in place, so the next message is read as a new
            // price.
            if (price <= 0) {
                player.sendMessage(ChatColor.RED + "Price must be at least 1.");
                return;
            }

            // The entry is removed before scheduling, so a second message sent before the task
            // runs goes to chat instead of creating a second listing.
            pendingChat.remove(uuid);
            auctionHouseManager.getPlugin().getServer().getScheduler()
                .runTask(auctionHouseManager.getPlugin(), () -> {
                auctionHouseManager.createListing(player, price);
                auctionHouseManager.open(player);
                });
        }
    }
}
