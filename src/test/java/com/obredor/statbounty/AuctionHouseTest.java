/*
 * Drives the auction house GUI through a joined player's clicks and chat lines, and checks
 * listing, price prompts, buying, searching, removal and paging, along with what auctions.yml and
 * playerdata.yml hold afterwards. The list and search helpers run the click-then-chat sequence on
 * the open GUI and then pass one tick before the caller reads the result. listingSlots and
 * slotNamed scan the top inventory to find listings and named buttons. Each test starts on a fresh
 * server, and restart keeps the data folder so saved listings and balances can be checked.
 */
package com.obredor.statbounty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

/** The auction house. */
class AuctionHouseTest extends PluginTestBase {

    /** The player lists the stack in their hand at a price typed in chat, from the open auction house. */
    void list(Player seller, ItemStack item, String price) {
        // The stack must be in the main hand before slot 8 is clicked, because slot 8 starts the
        // chat price prompt and the held stack is what gets listed.
        seller.getInventory().setItemInMainHand(item);
        run(seller, "statbounty ah");
        seller.click(8);
        seller.chat(price);
        // An accepted price or 'cancel' is confirmed only after a tick, while a bad price is
        // answered at once, as badPricesAskAgainAndCancelListsNothing shows.
        ticks(1);
    }

    /**
     * Slot 6 opens a chat search prompt, where the player types a query, 'cancel' or 'clear'; one
     * tick passes before the caller reads the page, as in list.
     */
    void search(Player player, String query) {
        player.click(6);
        player.chat(query);
        ticks(1);
    }

    /** The top-inventory slots showing a listing, that is an item with an "ID: " lore line. */
    static List<Integer> listingSlots(Player player) {
        // Only a lore line starting with "ID: " marks a listing, so buttons that also carry lore,
        // such as the remove toggle showing "Status: ...", are not counted.
        List<Integer> slots = new ArrayList<>();
        for (int slot = 0; slot < top(player).getSize(); slot++) {
            ItemStack item = top(player).getItem(slot);
            // getLore is checked for null first because lore() strips each line and would throw on
            // a missing list.
            if (item != null && item.getItemMeta().getLore() != null
                    && lore(item).stream().anyMatch(line -> line.startsWith("ID: "))) {
                slots.add(slot);
            }
        }
        return slots;
    }

    /**
     * Display names are compared with colours stripped, and the first match wins; -1 means no
     * button of that name is shown, which the paging test uses to check that an arrow is absent.
     */
    static int slotNamed(Player player, String name) {
        for (int slot = 0; slot < top(player).getSize(); slot++) {
            ItemStack item = top(player).getItem(slot);
            if (item != null && name.equals(ChatColor.stripColor(item.getItemMeta().getDisplayName()))) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * Alice lists 5 diamonds at 40; after a restart Bob, holding 100, buys slot 9, so 100 - 40
     * leaves him 60 and Alice receives 40, which is both reported to her and saved.
     */
    @Test
    void listingTypedInChatSurvivesARestartAndABuyPaysTheSellerWhoIsTold() throws Exception {
        Player alice = join("Alice");
        alice.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND, 5));
        run(alice, "statbounty ah");
        assertEquals("Bounty Auction House", ChatColor.stripColor(top(alice).getTitle()));
        alice.click(8);
        assertEquals("Type the listing price in chat (points). Type 'cancel' to abort.", last(alice));
        alice.chat("40");
        ticks(1);
        assertEquals("Listed item for 40 points.", last(alice));
        // The whole held stack goes into the listing, leaving the hand empty.
        assertNull(alice.getInventory().getItemInMainHand());
        // Listings start at slot 9, below the top row of buttons, and their first two lore lines
        // are the price and then the seller.
        assertEquals(List.of("Price: 40 points", "Seller: Alice"), lore(top(alice).getItem(9)).subList(0, 2));

        // Restarting on the same folder means the buy below only works if the listing was written
        // to auctions.yml.
        restart();
        // Alice rejoins before the buy so that she is online to receive the sale notice.
        alice = join("Alice");
        Player bob = join("Bob");
        setPoints(bob, 100);
        run(bob, "statbounty ah");
        bob.click(9);
        assertEquals("Purchased for 40 points.", last(bob));
        assertEquals(new ItemStack(Material.DIAMOND, 5), bob.getInventory().getItem(0));
        assertEquals(60, points(bob));
        assertEquals(40, points(alice));
        assertEquals("Bob bought your auction for 40 points.", last(alice));
        assertNull(top(bob).getItem(9));
        // The sold listing is gone from auctions.yml, and Alice's new balance is on disk straight
        // away, without waiting for the five-minute save.
        assertTrue(readData("auctions.yml").getConfigurationSection("auctions").getKeys(false).isEmpty());
        assertEquals(40, readData("playerdata.yml").getInt("players." + alice.getUniqueId() + ".points"));
    }

    /**
     * Text that isn't a number and a price under 1 keep the prompt open with a new request;
     * 'cancel' ends it and leaves the diamond in the hand.
     */
    @Test
    void badPricesAskAgainAndCancelListsNothing() {
        Player alice = join("Alice");
        alice.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND));
        run(alice, "statbounty ah");
        alice.click(8);
        alice.chat("lots");
        assertEquals("Please type a valid number (or 'cancel').", last(alice));
        alice.chat("0");
        assertEquals("Price must be at least 1.", last(alice));
        alice.chat("cancel");
        ticks(1);
        assertEquals("Cancelled.", last(alice));
        assertEquals(new ItemStack(Material.DIAMOND), alice.getInventory().getItemInMainHand());
        assertEquals(List.of(), listingSlots(alice));
        // None of the typed answers, rejected ones included, reach public chat under Alice's name.
        assertTrue(alice.getMessages().stream().noneMatch(line -> line.startsWith("<Alice>")));
    }

    /**
     * Alice lists 10 diamonds at 30: her own click is refused, and Bob at 29 points is one short.
     */
    @Test
    void buyIsRefusedForOwnListingsShortBalancesAndGivesBackWhatFitOfAFullInventory() {
        Player alice = join("Alice");
        list(alice, new ItemStack(Material.DIAMOND, 10), "30");
        alice.click(9);
        assertEquals("You can't buy your own listing.", last(alice));

        Player bob = join("Bob");
        setPoints(bob, 29);
        run(bob, "statbounty ah");
        bob.click(9);
        assertEquals("Not enough points.", last(bob));

        setPoints(bob, 30);
        bob.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 60));
        // Slots 0 to 35 are the player's storage slots; filling 1 to 35 with full stone stacks
        // leaves room for only 4 more diamonds on the 60 in slot 0.
        for (int slot = 1; slot < 36; slot++) {
            bob.getInventory().setItem(slot, new ItemStack(Material.STONE, 64));
        }
        // Only 4 of the 10 diamonds would fit, so the buy is refused as a whole: slot 0 stays at
        // 60, no points move and the listing remains in slot 9.
        bob.click(9);
        assertEquals("Your inventory is full.", last(bob));
        assertEquals(60, bob.getInventory().getItem(0).getAmount());
        assertEquals(30, points(bob));
        assertEquals(0, points(alice));
        assertEquals(List.of(9), listingSlots(bob));
    }

    /**
     * "rock" matches only the stone's display name "Lucky Rock", so case is ignored, and "DIAM"
     * matches only the diamond's material, so a query is checked against both name and type.
     */
    @Test
    void searchFiltersByTypeOrNameUntilClearedAndCancelKeepsIt() {
        Player alice = join("Alice");
        list(alice, new ItemStack(Material.DIAMOND), "1");
        ItemStack rock = new ItemStack(Material.STONE);
        ItemMeta meta = rock.getItemMeta();
        meta.setDisplayName(ChatColor.RED + "Lucky Rock");
        rock.setItemMeta(meta);
        list(alice, rock, "1");
        search(alice, "rock");
        assertEquals(List.of(9), listingSlots(alice));
        assertEquals(Material.STONE, top(alice).getItem(9).getType());
        search(alice, "DIAM");
        assertEquals(List.of(9), listingSlots(alice));
        assertEquals(Material.DIAMOND, top(alice).getItem(9).getType());
        // 'cancel' keeps the diamond filter in place; only 'clear' brings both listings back, in
        // slots 9 and 10.
        search(alice, "cancel");
        assertEquals(List.of(9), listingSlots(alice));
        search(alice, "clear");
        assertEquals(List.of(9, 10), listingSlots(alice));
    }

    @Test
    void removeModeReturnsOnlyTheSellersItemAndDropsWhatDoesNotFit() throws InterruptedException {
        Player alice = join("Alice");
        list(alice, new ItemStack(Material.DIAMOND, 2), "5");
        Thread.sleep(2); // the newest listing comes first
        list(alice, new ItemStack(Material.STONE, 3), "5");

        Player bob = join("Bob");
        run(bob, "statbounty ah");
        // Slot 7 toggles remove mode; with it on, Bob's click on Alice's listing is refused rather
        // than treated as a purchase.
        bob.click(7);
        bob.click(9);
        assertEquals("You can only remove your own listings.", last(bob));

        // Alice's toggle shows "Status: ON" in its lore; slot 9 then holds her newer stone
        // listing, which goes back into her empty slot 0.
        alice.click(7);
        assertTrue(lore(top(alice).getItem(7)).contains("Status: ON"));
        alice.click(9);
        assertEquals("Removed your listing and returned the item.", last(alice));
        assertEquals(new ItemStack(Material.STONE, 3), alice.getInventory().getItem(0));
        // With all 36 storage slots full of gold, the 2 diamonds from the next removal cannot fit
        // and are dropped into the world, and auctions.yml ends with no listings.
        for (int slot = 0; slot < 36; slot++) {
            alice.getInventory().setItem(slot, new ItemStack(Material.GOLD_INGOT, 64));
        }
        alice.click(9);
        assertEquals(List.of(new ItemStack(Material.DIAMOND, 2)), server.getWorld().getDroppedItems());
        assertTrue(readData("auctions.yml").getConfigurationSection("auctions").getKeys(false).isEmpty());
    }

    /**
     * 37 listings make two pages: the first holds 36 in slots 9 to 44, with Next Page at 53 and no
     * Previous Page; the second holds the 37th in slot 9, with Previous Page at 45. The third lore
     * line is collected from both pages, and 37 distinct values show that no listing is repeated
     * or skipped.
     */
    @Test
    void pagesHoldThirtySixListingsAboveTheArrowsAndShowEachOnce() {
        Player alice = join("Alice");
        for (int i = 0; i < 37; i++) {
            list(alice, new ItemStack(Material.STONE), "1");
        }
        Player bob = join("Bob");
        setPoints(bob, 1);
        run(bob, "statbounty ah");
        Set<String> ids = new HashSet<>();
        listingSlots(bob).forEach(slot -> ids.add(lore(top(bob).getItem(slot)).get(2)));
        assertEquals(IntStream.rangeClosed(9, 44).boxed().toList(), listingSlots(bob));
        assertEquals(53, slotNamed(bob, "Next Page"));
        assertEquals(-1, slotNamed(bob, "Previous Page"));
        bob.click(53);
        assertEquals(List.of(9), listingSlots(bob));
        ids.add(lore(top(bob).getItem(9)).get(2));
        assertEquals(37, ids.size());
        assertEquals(45, slotNamed(bob, "Previous Page"));
        assertEquals(-1, slotNamed(bob, "Next Page"));
        // Going back and buying slot 44 with Bob's single point shows that the first page's last
        // listing is still live after paging.
        bob.click(45);
        bob.click(44);
        assertEquals("Purchased for 1 points.", last(bob));
    }
}
