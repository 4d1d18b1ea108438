/*
 * Exercises the shop GUI and its /editshop editor through simulated clicks, chat and console
 * commands, then checks the open top inventory, the player's messages and the YAML files in the
 * data folder. Purchases change the same points balance that the rest of the plug-in uses, and
 * they write it to playerdata.yml straight away. Editing takes steps: /editshop opens the editor,
 * a click on an action button picks the action (10 adds, 12 sets a cost, 14 removes), and a click
 * on a shop slot applies it. Setting a cost also waits for a reply in chat. Edits are written to
 * config.yml under shop.items.
 */
package com.obredor.statbounty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** The shop and its in-game editor. */
class ShopTest extends PluginTestBase {

    /**
     * Colour codes are stripped so titles compare as plain text; once the GUI has closed, the
     * title reads Crafting.
     */
    static String title(Player player) {
        return ChatColor.stripColor(top(player).getTitle());
    }

    /** An admin edits config.yml by hand and runs /statbounty reload. */
    void editConfig(Consumer<YamlConfiguration> edit) throws Exception {
        // This reads the copy in the plug-in's data folder, so each edit builds on whatever the
        // plug-in last wrote.
        YamlConfiguration config = readData("config.yml");
        edit.accept(config);
        config.save(dataFile("config.yml"));
        run(console, "statbounty reload");
    }

    /**
     * The balance is set before the shop opens, so the balance button shows it from the start.
     */
    Player shopper(String name, int balance) {
        Player player = join(name);
        setPoints(player, balance);
        run(player, "statbounty shop");
        return player;
    }

    /** An admin adds the item to a slot with /editshop and types its cost in chat. */
    void addItem(Player admin, int slot, ItemStack item, int cost) {
        // The held item is what the add action copies into the slot.
        admin.getInventory().setItemInMainHand(item);
        run(admin, "editshop");
        admin.click(10);
        admin.click(slot);
        // /editshop is run again so that the cost step starts from a freshly opened editor.
        run(admin, "editshop");
        admin.click(12);
        admin.click(slot);
        admin.chat(String.valueOf(cost));
        // A valid cost is applied one tick after the chat reply, so a tick runs before callers
        // check it; error replies arrive without one.
        ticks(1);
    }

    @Test
    void shopShowsCostLimitAndBalanceAndAClickBuysTheItemAndCharges() {
        addItem(joinOp("Admin"), 11, new ItemStack(Material.DIAMOND, 4), 50);
        Player alice = shopper("Alice", 120);
        assertEquals("Bounty Shop", title(alice));
        // Three rows; the top row holds the buttons, with the balance at slot 3.
        assertEquals(27, top(alice).getSize());
        assertEquals(List.of("Your balance: 120"), lore(top(alice).getItem(3)));
        assertEquals(List.of("Cost: 50 points"), lore(top(alice).getItem(11)));
        List<String> mace = lore(top(alice).getItem(24));
        // Only the last two lore lines are compared, because the mace's lore has other lines above
        // them.
        assertEquals(List.of("Cost: 750 points", "Limit: 0/1"), mace.subList(mace.size() - 2, mace.size()));

        alice.click(11);
        assertEquals("You bought DIAMOND for 50 points. Balance: 70", last(alice));
        // The bought stack lands in the first free slot, 0.
        assertEquals(new ItemStack(Material.DIAMOND, 4), alice.getInventory().getItem(0));
        // The shop keeps offering the item after a sale.
        assertEquals(Material.DIAMOND, top(alice).getItem(11).getType());
        // The new balance is already in playerdata.yml, with no save or restart in between.
        assertEquals(70, readData("playerdata.yml").getInt("players." + alice.getUniqueId() + ".points"));
    }

    @Test
    void buttonsCloseRefreshAndRunPlayerAndConsoleCommands() throws Exception {
        editConfig(config -> {
            config.set("shop.items.mine.slot", 0);
            config.set("shop.items.mine.buyable", false);
            config.set("shop.items.mine.action", "PLAYER_COMMAND");
            config.set("shop.items.mine.commands", List.of("/statbounty points"));
            config.set("shop.items.gift.slot", 8);
            config.set("shop.items.gift.buyable", false);
            config.set("shop.items.gift.action", "CONSOLE_COMMAND");
            // %player% becomes the clicker's name, so the console adds 5 to Alice.
            config.set("shop.items.gift.commands", List.of("statbounty add %player% 5"));
        });
        Player alice = shopper("Alice", 10);
        alice.click(0);
        assertEquals("You have 10 points.", last(alice));
        alice.click(8);
        assertEquals(15, points(alice));
        // The balance button does not update on its own; it still shows 10 until the refresh click
        // at slot 3.
        assertEquals(List.of("Your balance: 10"), lore(top(alice).getItem(3)));
        alice.click(3);
        assertEquals(List.of("Your balance: 15"), lore(top(alice).getItem(3)));
        alice.click(5);
        // Slot 5 closes the shop.
        assertEquals("Crafting", title(alice));
    }

    @Test
    void purchaseNeedsEnoughPointsAndTakesBackWhatFitOfAFullInventory() {
        addItem(joinOp("Admin"), 11, new ItemStack(Material.DIAMOND, 4), 50);
        Player alice = shopper("Alice", 49);
        alice.click(11);
        assertEquals("You don't have enough points.", last(alice));
        // A refused purchase hands out nothing.
        assertNull(alice.getInventory().getItem(0));

        setPoints(alice, 100);
        alice.click(11);
        // With 62 diamonds and 35 full stone stacks, only 2 of the 4 diamonds fit.
        alice.getInventory().getItem(0).setAmount(62);
        for (int slot = 1; slot < 36; slot++) {
            alice.getInventory().setItem(slot, new ItemStack(Material.STONE, 64));
        }
        alice.click(11);
        assertEquals("Your inventory is full.", last(alice));
        // The 2 that fit are taken back out, so the stack stays at 62 and the 50 points are not
        // charged.
        assertEquals(62, alice.getInventory().getItem(0).getAmount());
        assertEquals(50, points(alice));
    }

    @Test
    void weaponLimitIsPerPlayerAndKeptInPlayerDataAcrossRestarts() throws Exception {
        Player alice = shopper("Alice", 2000);
        alice.click(20);
        assertEquals("You bought Bounty Sword for 500 points. Balance: 1500", last(alice));
        assertEquals(Material.NETHERITE_SWORD, alice.getInventory().getItem(0).getType());
        // Purchases are counted per item under the player's UUID in playerdata.yml, which is what
        // carries the limit across the restart.
        assertEquals(1, readData("playerdata.yml").getInt("players." + alice.getUniqueId() + ".purchases.weapon_sword"));

        restart();
        alice = join("Alice");
        run(alice, "statbounty shop");
        assertTrue(lore(top(alice).getItem(20)).contains("Limit: 1/1"));
        alice.click(20);
        assertEquals("You can only buy this item 1 time(s).", last(alice));
        // A refusal leaves the balance as it was.
        assertEquals(1500, points(alice));

        Player bob = shopper("Bob", 500);
        bob.click(20);
        // Alice's count does not limit Bob.
        assertEquals(0, points(bob));
    }

    @Test
    void noClickOrDragMovesAnItemInOrOutOfTheShop() {
        // With a 0 balance the sword click cannot turn into a purchase, so only item movement is
        // tested.
        Player alice = shopper("Alice", 0);
        alice.getInventory().setItemInMainHand(new ItemStack(Material.STONE, 3));
        // 27 is the first slot past the 27-slot shop.
        alice.click(27);
        alice.click(20);
        alice.click(13);
        InventoryDragEvent drag = new InventoryDragEvent(alice.getOpenInventory());
        server.getPluginManager().callEvent(drag);

        // Drags over the shop are cancelled outright.
        assertTrue(drag.isCancelled());
        assertEquals(new ItemStack(Material.STONE, 3), alice.getInventory().getItem(0));
        // Slot 1 stays empty, so nothing was taken from the shop.
        assertNull(alice.getInventory().getItem(1));
        assertEquals(Material.NETHERITE_SWORD, top(alice).getItem(20).getType());
        // Still the two buttons and three weapons it opened with.
        assertEquals(5, Arrays.stream(top(alice).getContents()).filter(i -> i != null).count());
    }

    @Test
    void sizeIsRoundedUpReservedButtonsKeepTheirSlotAndTheEditorReplacesHandWrittenEntries() throws Exception {
        editConfig(config -> {
            // 20 is not a multiple of 9, so it is rounded up to 27.
            config.set("shop.size", 20);
            // A hand-written entry at reserved slot 3 does not displace the balance clock.
            config.set("shop.items.cheap.slot", 3);
            config.set("shop.items.cheap.material", "STONE");
            config.set("shop.items.last.slot", 26);
            config.set("shop.items.last.material", "EMERALD");
            config.set("shop.items.last.cost", 7);
        });
        Player alice = shopper("Alice", 0);
        assertEquals(27, top(alice).getSize());
        assertEquals(Material.CLOCK, top(alice).getItem(3).getType());
        assertEquals(Material.EMERALD, top(alice).getItem(26).getType());

        Player admin = joinOp("Admin");
        admin.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND));
        run(admin, "editshop");
        admin.click(10);
        admin.click(26);
        // The editor creates no slot_26 entry; it fills the hand-written "last" entry at that slot
        // instead.
        assertNull(readData("config.yml").get("shop.items.slot_26"));
        run(alice, "statbounty shop");
        assertEquals(Material.DIAMOND, top(alice).getItem(26).getType());
        // The filled entry keeps its hand-written cost of 7.
        assertEquals(List.of("Cost: 7 points"), lore(top(alice).getItem(26)));
    }

    @Test
    void editorAddsSetsCostReplacesAndRemovesItemsAndWritesConfig() {
        Player admin = joinOp("Admin");
        admin.getInventory().setItemInMainHand(new ItemStack(Material.EMERALD, 3));
        run(admin, "editshop");
        assertEquals("Shop Editor", title(admin));
        admin.click(10);
        admin.click(13);
        assertEquals("Saved shop item at slot 13.", last(admin));
        admin.click(3);
        assertEquals("The first row is reserved for shop buttons.", last(admin));

        run(admin, "editshop");
        admin.click(12);
        admin.click(13);
        assertEquals("Type the new cost for slot 13 in chat.", last(admin));
        admin.chat("30");
        ticks(1);
        assertEquals("Set cost for slot 13 to 30 points.", last(admin));
        // After a cost is set the editor is open again, so the next add needs no /editshop.
        assertEquals("Shop Editor", title(admin));
        admin.getInventory().setItemInMainHand(new ItemStack(Material.GOLD_INGOT, 2));
        admin.click(10);
        // Adding at an occupied slot replaces the emerald with gold and keeps the cost of 30.
        admin.click(13);

        addItem(admin, 15, new ItemStack(Material.GOLDEN_APPLE), 5);
        run(admin, "editshop");
        admin.click(14);
        admin.click(15);
        assertEquals("Removed shop item from slot 15.", last(admin));
        run(admin, "editshop");
        admin.click(16);
        // Slot 16 saves and reloads, and 22 then closes the editor.
        assertEquals("Saved and reloaded shop.", last(admin));
        admin.click(22);
        assertEquals("Crafting", title(admin));
        run(console, "statbounty reload");

        YamlConfiguration config = readData("config.yml");
        // The whole stack, amount included, is stored under slot_13.
        assertEquals(new ItemStack(Material.GOLD_INGOT, 2), config.getItemStack("shop.items.slot_13.item"));
        assertEquals(30, config.getInt("shop.items.slot_13.cost"));
        assertNull(config.get("shop.items.slot_15"));
        Player alice = shopper("Alice", 30);
        assertEquals(List.of("Cost: 30 points"), lore(top(alice).getItem(13)));
        assertNull(top(alice).getItem(15));
        alice.click(13);
        assertEquals(new ItemStack(Material.GOLD_INGOT, 2), alice.getInventory().getItem(0));
        // 30 points buy it exactly, leaving 0.
        assertEquals(0, points(alice));
    }

    @Test
    void editorRefusesOthersAndAsksAgainForABadCost() {
        assertEquals(List.of("This command can only be used by a player."), run(console, "editshop"));
        assertEquals(List.of("You don't have permission to use this command."), run(join("Alice"), "editshop"));

        Player admin = joinOp("Admin");
        run(admin, "editshop");
        admin.click(10);
        admin.click(13);
        assertEquals("Hold the item in your main hand first.", last(admin));
        run(admin, "editshop");
        admin.click(14);
        admin.click(13);
        assertEquals("No item found in that slot.", last(admin));

        // A cost of 0 is accepted.
        addItem(admin, 11, new ItemStack(Material.EMERALD), 0);
        run(admin, "editshop");
        admin.click(12);
        admin.click(11);
        admin.chat("ten");
        // A bad reply is answered at once, and the editor keeps waiting for a cost.
        assertEquals("Please enter a valid number.", last(admin));
        admin.chat("-1");
        assertEquals("Cost must be 0 or higher.", last(admin));
        admin.chat("40");
        ticks(1);
        assertEquals(40, readData("config.yml").getInt("shop.items.slot_11.cost"));
        // Cost replies are taken out of chat and never show as Admin's chat lines.
        assertTrue(admin.getMessages().stream().noneMatch(line -> line.startsWith("<Admin>")));
    }
}
