/*
 * Hands out weapons with /statbounty giveweapon, then drives their abilities with right-clicks and
 * checks messages, balances, potion effects, attributes and enchantments. A plain right-click
 * starts the held weapon's free ability. A sneaking one starts the ability that costs points: 2
 * for the sword, 3 for the axe, 4 for the mace. Passive effects come from carrying a weapon
 * anywhere in the inventory, and ticks() advances time for effects and ability timers.
 */
package com.obredor.statbounty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** /statbounty giveweapon, the weapons' passive effects and their abilities. */
class WeaponsTest extends PluginTestBase {

    /** A player who joins, gets the weapon from the console (slot 0, the main hand) and holds the points. */
    Player armed(String name, String weapon, int points) {
        Player player = join(name);
        // The console form of giveweapon must name a player.
        run(console, "statbounty giveweapon " + weapon + " " + name);
        setPoints(player, points);
        return player;
    }

    /** Right-clicks, sneaking or not, and returns what the player was sent. */
    List<String> click(Player player, boolean sneaking) {
        player.setSneaking(sneaking);
        // Sneaking picks the held weapon's second ability; during() keeps only the messages sent
        // while the click runs.
        return during(player, () -> player.interact(Action.RIGHT_CLICK_AIR));
    }

    double attackSpeed(Player player) {
        return player.getAttribute(Attribute.GENERIC_ATTACK_SPEED).getValue();
    }

    @Test
    void givenSwordGivesFireResistanceAndStealsAPointAHitOnceRightClicked() {
        Player alice = join("Alice");
        assertEquals(List.of("Gave Alice a sword."), run(console, "statbounty giveweapon sword Alice"));
        assertEquals("Bounty Sword", ChatColor.stripColor(alice.getInventory().getItemInMainHand().getItemMeta().getDisplayName()));
        ticks(20);
        // Amplifier 0 is level I, present once ticks have run.
        assertEquals(0, alice.getPotionEffect(PotionEffectType.FIRE_RESISTANCE).getAmplifier());

        Player bob = join("Bob");
        setPoints(bob, 5);
        bob.damage(1, alice);
        // Hits before the ability starts steal nothing.
        assertEquals(5, points(bob));
        assertEquals(List.of("Bounty Sword: point steal active for 10s."), click(alice, false));
        bob.damage(1, alice);
        bob.damage(1, alice);
        assertEquals(3, points(bob));
        // Each hit in the window moves one point: Bob goes from 5 to 3 and Alice from 0 to 2.
        assertEquals(2, points(alice));
        protect();
        bob.damage(1, alice);
        assertEquals(3, points(bob));
        // The remaining cooldown may read 119 or 120.
        assertTrue(click(alice, false).get(0).matches("Ability is on cooldown \\((119|120)s\\)\\."));
    }

    @Test
    void giveweaponIsForAdminsAndRefusesBadTypesAndTargets() {
        Player admin = joinOp("Admin");
        // The type matches in any case, and with no target named the sender gets the weapon.
        assertEquals(List.of("Gave Admin a axe."), run(admin, "statbounty giveweapon AXE"));
        assertEquals(Material.NETHERITE_AXE, admin.getInventory().getItemInMainHand().getType());
        String usage = "Usage: /statbounty giveweapon <sword|axe|mace> [player]";
        assertEquals(List.of(usage), run(admin, "statbounty giveweapon"));
        assertEquals(List.of(usage), run(admin, "statbounty giveweapon bow"));
        assertEquals(List.of("Usage: /statbounty giveweapon <sword|axe|mace> <player>"), run(console, "statbounty giveweapon mace"));
        assertEquals(List.of("Player not found."), run(console, "statbounty giveweapon mace Nobody"));
        Player alice = join("Alice");
        assertEquals(List.of("You don't have permission to do that."), run(alice, "statbounty giveweapon sword"));
        // The refused player gets nothing.
        assertNull(alice.getInventory().getItemInMainHand());
    }

    @Test
    void weaponsCarriedAnywhereGiveTheirEffectsUntilTheyAreGone() {
        Player alice = join("Alice");
        // The stone fills the main hand, so the weapons go elsewhere and still give their effects.
        alice.getInventory().setItemInMainHand(new ItemStack(Material.STONE));
        for (String weapon : List.of("sword", "axe", "mace")) {
            run(console, "statbounty giveweapon " + weapon + " Alice");
        }
        ticks(20);
        assertEquals(0, alice.getPotionEffect(PotionEffectType.FIRE_RESISTANCE).getAmplifier());
        assertEquals(1, alice.getPotionEffect(PotionEffectType.SPEED).getAmplifier());
        assertEquals(1, alice.getPotionEffect(PotionEffectType.STRENGTH).getAmplifier());
        alice.getInventory().clear();
        // 40 ticks after clearing, all three effects are gone.
        ticks(40);
        assertNull(alice.getPotionEffect(PotionEffectType.FIRE_RESISTANCE));
        assertNull(alice.getPotionEffect(PotionEffectType.SPEED));
        assertNull(alice.getPotionEffect(PotionEffectType.STRENGTH));
    }

    @Test
    void swordKillWindowCosts2AndPaysTheNextKillTwice() {
        Player alice = armed("Alice", "sword", 2);
        assertEquals(List.of("Bounty Sword: 45s kill window started. Next kill gives 2x victim points."), click(alice, true));
        // Starting the kill window takes its cost of 2.
        assertEquals(0, points(alice));
        Player bob = join("Bob");
        setPoints(bob, 5);
        bob.damage(20, alice);
        // The next kill pays Bob's 5 twice: 0 + 10.
        assertEquals("You killed Bob and stole 5 points. Total: 10.", last(alice));
        assertEquals(0, points(bob));
        Player carol = join("Carol");
        setPoints(carol, 3);
        carol.damage(20, alice);
        // Carol's 3 is paid once (10 + 3 = 13), so the window covers only one kill.
        assertEquals(13, points(alice));
    }

    @Test
    void axeWearsArmorOnHitsAndSells20sOfAttackSpeedFor3() throws Exception {
        Player alice = armed("Alice", "axe", 3);
        Player bob = join("Bob");
        // Armour contents run boots, leggings, chestplate, helmet, so index 2 is the chestplate.
        bob.getInventory().setArmorContents(new ItemStack[] {null, null, new ItemStack(Material.DIAMOND_CHESTPLATE), null});
        bob.damage(1, alice);
        assertEquals(List.of("Bounty Axe: triple armor damage active for 15s."), click(alice, false));
        bob.damage(1, alice);
        // The damage is read after one hit before the ability and one during it.
        assertEquals(2, ((Damageable) bob.getInventory().getArmorContents()[2].getItemMeta()).getDamage());

        assertEquals(List.of("Bounty Axe: sword attack speed for 20s."), click(alice, true));
        assertEquals(0, points(alice));
        assertEquals(4.6, attackSpeed(alice), 1e-9);
        // Bought again halfway, after the 750 ms debounce: 20 s from the second purchase.
        ticks(200);
        setPoints(alice, 3);
        Thread.sleep(750);
        click(alice, true);
        // After 200 ticks the second purchase restarts the 400-tick buff: it still holds 399 ticks
        // later and ends at 400, where adding to the remaining 200 would run to 600.
        ticks(399);
        assertEquals(4.6, attackSpeed(alice), 1e-9);
        ticks(1);
        assertEquals(4.0, attackSpeed(alice), 1e-9);
    }

    @Test
    void maceTogglesBetweenDensityVIAndBreachVWithACooldown() {
        // The mode toggle costs nothing, so 0 points is enough.
        Player alice = armed("Alice", "mace", 0);
        ItemStack mace = alice.getInventory().getItemInMainHand();
        assertEquals(List.of("Mace mode: Density VI"), click(alice, false));
        assertEquals(6, mace.getItemMeta().getEnchantLevel(Enchantment.DENSITY));
        assertTrue(click(alice, false).get(0).startsWith("Ability is on cooldown ("));
        assertTrue(mace.containsEnchantment(Enchantment.DENSITY));

        Player bob = join("Bob");
        // Bob holds the same stack, and the cooldown belongs to the player while the mode lives on
        // the item, so his click switches it to Breach.
        bob.getInventory().setItemInMainHand(mace);
        assertEquals(List.of("Mace mode: Breach V"), click(bob, false));
        assertEquals(5, mace.getItemMeta().getEnchantLevel(Enchantment.BREACH));
        assertFalse(mace.containsEnchantment(Enchantment.DENSITY));
    }

    @Test
    void maceFreezeCosts4AndTheFrozenPlayerCanOnlyTurnTheirHead() {
        Player alice = armed("Alice", "mace", 4);
        // Bob's sword would answer a plain click, so the empty reply below shows that the freeze
        // blocks it.
        Player bob = armed("Bob", "sword", 0);
        assertEquals(List.of("Bounty Mace: next hit freezes the target for 3s."), click(alice, true));
        assertEquals(0, points(alice));
        bob.damage(1, alice);
        assertEquals("Freeze applied.", last(alice));
        assertEquals("You have been frozen!", last(bob));
        // 60 ticks is 3 seconds at 20 ticks a second.
        assertEquals(60, bob.getFreezeTicks());

        Location start = bob.getLocation();
        bob.move(new Location(start.getWorld(), 3, 64, 0.5, 0, 0));
        // The move to x=3 is undone.
        assertEquals(start.getX(), bob.getLocation().getX());
        bob.move(new Location(start.getWorld(), 0.5, 64, 0.5, 90, 10));
        // Turning the head to yaw 90 is allowed.
        assertEquals(90, bob.getLocation().getYaw());
        assertEquals(List.of(), click(bob, false));
        bob.getInventory().setItemInMainHand(new ItemStack(Material.GOLDEN_APPLE));
        bob.consume();
        // The golden apple is not eaten.
        assertEquals(1, bob.getInventory().getItemInMainHand().getAmount());

        Player carol = join("Carol");
        carol.damage(1, alice);
        // Only the next hit freezes, so Carol's later hit does not.
        assertEquals(0, carol.getFreezeTicks());
    }

    @Test
    void pointCostingAbilitiesAreRefusedWithoutEnoughPoints() {
        Player alice = join("Alice");
        Player bob = join("Bob");
        // Costs go 2, 3, 4 for the sword, axe and mace, and each time the balance is one short.
        int cost = 2;
        for (String weapon : List.of("sword", "axe", "mace")) {
            alice.getInventory().clear();
            run(console, "statbounty giveweapon " + weapon + " Alice");
            setPoints(alice, cost - 1);
            assertEquals(List.of("Not enough points (cost: " + cost + ")."), click(alice, true), weapon);
            assertEquals(cost - 1, points(alice));
            cost++;
        }
        // The refused clicks applied neither the axe's speed buff nor the mace's freeze.
        assertEquals(4.0, attackSpeed(alice), 1e-9);
        bob.damage(1, alice);
        assertEquals(0, bob.getFreezeTicks());
    }
}
