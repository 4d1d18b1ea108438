/*
 * Gives players who carry bounty weapons passive buffs, right-click abilities and on-hit effects,
 * using BountyWeaponManager for weapon detection, cooldowns, timed windows and point spending. A
 * repeating task scans each online player's whole inventory and refreshes short potion effects.
 * Right-clicks are routed by the weapon in the main hand, and by sneaking, to a primary ability or
 * a paid secondary one. Primary abilities open timed windows or toggle enchantments, and paid ones
 * arm effects that onDamage later reads and consumes. The mace freeze is kept in this class's own
 * frozenUntilMillis map, which the interact, consume and move handlers all check to hold a frozen
 * player in place.
 */
package com.obredor.statbounty.weapons;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

public class BountyWeaponListener implements Listener {

    private final BountyWeaponManager weaponManager;
    private final Plugin plugin;

    /**
     * Short lockout for the paid secondary abilities, stored in the manager's cooldown map under a
     * debounce key so that repeated right-clicks within 750 ms cannot run a purchase twice.
     */
    private static final long SPEND_DEBOUNCE_MS = 750L;
    /**
     * Effect length in ticks; at 20 ticks per second this is 2s, twice the 20-tick refresh period,
     * so the effect never lapses while the weapon is still carried.
     */
    private static final int PASSIVE_REFRESH_TICKS = 40; // 2s

    /**
     * Per-player end time of a mace freeze in epoch milliseconds; isFrozen removes an entry once
     * it has expired.
     */
    private final Map<UUID, Long> frozenUntilMillis = new HashMap<>();
    /**
     * Each player's pending clear of the axe attack speed; buying it again cancels the earlier one.
     */
    private final Map<UUID, BukkitTask> axeSpeedClears = new HashMap<>();

    public BountyWeaponListener(Plugin plugin, BountyWeaponManager weaponManager) {
        this.plugin = plugin;
        this.weaponManager = weaponManager;

        // Starts the passive refresh after a 20-tick delay and repeats it every 20 ticks (1s).
        plugin.getServer().getScheduler().runTaskTimer(plugin, this::tickPassiveEffects, 20L, 20L);
    }

    private void tickPassiveEffects() {
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            boolean hasSword = false;
            boolean hasAxe = false;
            boolean hasMace = false;

            // Scans every slot, armor and offhand included, so a weapon counts wherever it sits;
            // any item the service does not map to a type yields null and is skipped.
            for (ItemStack item : player.getInventory().getContents()) {
                BountyWeaponService.WeaponType type = weaponManager.getWeaponService().getWeaponType(item);
                if (type == null) continue;
                switch (type) {
                    case SWORD -> hasSword = true;
                    case AXE -> hasAxe = true;
                    case MACE -> hasMace = true;
                }
                // Stops scanning once all three types are found, since further slots cannot change
                // the result.
                if (hasSword && hasAxe && hasMace) break;
            }

            // Very short (2s) effects that self-expire unless re-applied while the weapon is in the inventory.
            // This avoids depending on hotbar slot / offhand.
            if (hasSword) player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, PASSIVE_REFRESH_TICKS, 0, true, false, false));
            // Amplifier 1 is level II; as with the other effects, ambient is true and particles
            // and icon are off.
            if (hasAxe) player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, PASSIVE_REFRESH_TICKS, 1, true, false, false));
            if (hasMace) player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, PASSIVE_REFRESH_TICKS, 1, true, false, false));
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        Action action = event.getAction();
        // Only right-clicks trigger abilities; left-clicks pass through so that ordinary attacks
        // still work.
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) return;

        Player player = event.getPlayer();
        // A frozen player's right-click is cancelled before any ability check, so the freeze also
        // blocks abilities and item use.
        if (isFrozen(player)) {
            event.setCancelled(true);
            return;
        }

        BountyWeaponService.WeaponType type = weaponManager.getWeaponService().getWeaponType(player.getInventory().getItemInMainHand());
        if (type == null) return;

        // Sneaking selects the paid secondary ability; standing selects the primary ability, which
        // has a cooldown.
        boolean secondary = player.isSneaking();

        switch (type) {
            case SWORD -> {
                if (!secondary) {
                    handleSwordAbility1(player);
                } else {
                    handleSwordAbility2(player);
                }
            }
            case AXE -> {
                if (!secondary) {
                    handleAxeAbility1(player);
                } else {
                    handleAxeAbility2(player);
                }
            }
            case MACE -> {
                if (!secondary) {
                    handleMaceAbility1(player);
                } else {
                    handleMaceAbility2(player);
                }
            }
        }
    }

    /**
     * Opens a 10s sword window that onDamage reads to steal one point per hit on a player; the
     * 120s cooldown starts at activation, so about 110s remain when the window closes.
     */
    private void handleSwordAbility1(Player player) {
        if (!weaponManager.canUse(player, BountyWeaponManager.ABILITY_SWORD_STEAL)) {
            long ms = weaponManager.getRemainingCooldownMillis(player, BountyWeaponManager.ABILITY_SWORD_STEAL);
            // Integer division truncates, so 119_500 ms remaining shows as 119s and the last
            // second shows as 0s.
            player.sendMessage(ChatColor.RED + "Ability is on cooldown (" + (ms / 1000) + "s).");
            return;
        }
        weaponManager.startWindow(player, BountyWeaponService.WeaponType.SWORD, 10_000);
        weaponManager.set120sCooldown(player, BountyWeaponManager.ABILITY_SWORD_STEAL);
        player.sendMessage(ChatColor.GREEN + "Bounty Sword: point steal active for 10s.");
    }

    /**
     * Costs 2 points and opens a 45s double-kill window in the manager; this listener never reads
     * it, and isSwordDoubleKillActive reports it.
     */
    private void handleSwordAbility2(Player player) {
        String debounceKey = "debounce_sword_double";
        if (!weaponManager.canUse(player, debounceKey)) return;
        // The debounce is set before the point check, so a failed purchase also blocks retries for
        // 750 ms.
        weaponManager.setCooldown(player, debounceKey, SPEND_DEBOUNCE_MS);

        if (!weaponManager.trySpendPoints(player, 2)) {
            player.sendMessage(ChatColor.RED + "Not enough points (cost: 2).");
            return;
        }

        weaponManager.setSwordDoubleKillWindow(player, 45_000);
        player.sendMessage(ChatColor.GOLD + "Bounty Sword: 45s kill window started. Next kill gives 2x victim points.");
    }

    /**
     * Opens a 15s axe window; while it lasts, each hit on a player adds 2 durability damage to
     * every armor piece, and the same 120s cooldown is counted from activation.
     */
    private void handleAxeAbility1(Player player) {
        if (!weaponManager.canUse(player, BountyWeaponManager.ABILITY_AXE_ARMOR)) {
            long ms = weaponManager.getRemainingCooldownMillis(player, BountyWeaponManager.ABILITY_AXE_ARMOR);
            player.sendMessage(ChatColor.RED + "Ability is on cooldown (" + (ms / 1000) + "s).");
            return;
        }
        weaponManager.startWindow(player, BountyWeaponService.WeaponType.AXE, 15_000);
        weaponManager.set120sCooldown(player, BountyWeaponManager.ABILITY_AXE_ARMOR);
        player.sendMessage(ChatColor.GREEN + "Bounty Axe: triple armor damage active for 15s.");
    }

    /**
     * Costs 3 points and adds the manager's attack-speed modifier for 20s.
     */
    private void handleAxeAbility2(Player player) {
        String debounceKey = "debounce_axe_speed";
        if (!weaponManager.canUse(player, debounceKey)) return;
        weaponManager.setCooldown(player, debounceKey, SPEND_DEBOUNCE_MS);

        if (!weaponManager.trySpendPoints(player, 3)) {
            player.sendMessage(ChatColor.RED + "Not enough points (cost: 3).");
            return;
        }

        weaponManager.applyAxeSpeed(player);
        player.sendMessage(ChatColor.GOLD + "Bounty Axe: sword attack speed for 20s.");

        // 20 × 20 = 400 ticks, which is 20s from this purchase.
        BukkitTask earlier = axeSpeedClears.put(player.getUniqueId(),
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> weaponManager.clearAxeSpeed(player), 20L * 20L));
        // Cancelling matters because applyAxeSpeed has already replaced the modifier, and an older
        // timer firing would call clearAxeSpeed and strip the new buff early: buying at 0s and
        // again at 10s would otherwise end the buff at 20s instead of 30s.
        if (earlier != null) earlier.cancel();
    }

    /**
     * Swaps the held mace between Density VI and Breach V on a 5s cooldown.
     */
    private void handleMaceAbility1(Player player) {
        if (!weaponManager.canUse(player, BountyWeaponManager.ABILITY_MACE_TOGGLE)) {
            long ms = weaponManager.getRemainingCooldownMillis(player, BountyWeaponManager.ABILITY_MACE_TOGGLE);
            // Divides by 1000.0, so the remaining time keeps its fraction, e.g. 4_200 ms shows as
            // 4.2s.
            player.sendMessage(ChatColor.RED + "Ability is on cooldown (" + (ms / 1000.0) + "s).");
            return;
        }
        weaponManager.setMaceToggleCooldown(player);

        ItemStack item = player.getInventory().getItemInMainHand();
        if (item == null || item.getType() == Material.AIR) return;

        // An item with Density becomes Breach V; any other state, Breach or neither, becomes
        // Density VI, so the first toggle on a plain mace gives Density. Unsafe enchanting allows
        // levels above the normal maximum.
        if (item.containsEnchantment(Enchantment.DENSITY)) {
            item.removeEnchantment(Enchantment.DENSITY);
            item.addUnsafeEnchantment(Enchantment.BREACH, 5);
            player.sendMessage(ChatColor.GREEN + "Mace mode: Breach V");
        } else {
            item.removeEnchantment(Enchantment.BREACH);
            item.addUnsafeEnchantment(Enchantment.DENSITY, 6);
            player.sendMessage(ChatColor.GREEN + "Mace mode: Density VI");
        }
    }

    /**
     * Costs 4 points and arms the freeze for 30s; the first mace hit on a player in that time
     * consumes it, and if no such hit lands the arm expires unused.
     */
    private void handleMaceAbility2(Player player) {
        String debounceKey = "debounce_mace_freeze";
        if (!weaponManager.canUse(player, debounceKey)) return;
        weaponManager.setCooldown(player, debounceKey, SPEND_DEBOUNCE_MS);

        if (!weaponManager.trySpendPoints(player, 4)) {
            player.sendMessage(ChatColor.RED + "Not enough points (cost: 4).");
            return;
        }

        weaponManager.armMaceFreeze(player, 30_000);
        player.sendMessage(ChatColor.GOLD + "Bounty Mace: next hit freezes the target for 3s.");
    }

    /**
     * Runs after every other listener and only for hits that none of them cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        // Only player attackers count, and the weapon is read from the main hand at hit time, so
        // an open window does nothing while the weapon is not held.
        if (!(event.getDamager() instanceof Player attacker)) return;

        BountyWeaponService.WeaponType held = weaponManager.getWeaponService().getWeaponType(attacker.getInventory().getItemInMainHand());
        if (held == null) return;

        // The steal runs on every qualifying hit during the window, not once, e.g. three hits
        // within the 10s take 3 points if the victim has them.
        if (held == BountyWeaponService.WeaponType.SWORD && weaponManager.isSwordStealActive(attacker)) {
            if (event.getEntity() instanceof Player victim) {
                weaponManager.stealOnePoint(attacker, victim);
            }
        }

        if (held == BountyWeaponService.WeaponType.AXE && weaponManager.isAxeArmorActive(attacker)) {
            if (event.getEntity() instanceof Player victim) {
                // Passes 2, so each armor piece gains 2 durability damage per hit on top of
                // whatever the hit itself does.
                weaponManager.applyTripleArmorDamage(victim, 2);
            }
        }

        if (held == BountyWeaponService.WeaponType.MACE && weaponManager.isMaceFreezeArmed(attacker)) {
            if (event.getEntity() instanceof Player victim) {
                // The arm is consumed before the freeze is applied, so it fires on one hit only;
                // the 3_000 ms end time then drives isFrozen for movement, eating and interaction.
                weaponManager.consumeMaceFreeze(attacker);
                frozenUntilMillis.put(victim.getUniqueId(), System.currentTimeMillis() + 3_000L);

                // Freeze ticks for the visual frozen effect
                try {
                    // 60 ticks matches the 3s freeze at 20 ticks per second.
                    victim.setFreezeTicks(60);
                } catch (Throwable ignored) {
                    // Fallback: apply a short slowdown if freeze ticks aren't supported
                    victim.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 10, true, false, true));
                }
                attacker.sendMessage(ChatColor.GREEN + "Freeze applied.");
                victim.sendMessage(ChatColor.RED + "You have been frozen!");
            }
        }
    }

    @EventHandler
    public void onConsume(PlayerItemConsumeEvent event) {
        // Stops a frozen player from eating or drinking, and the item is not used up.
        if (isFrozen(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    /**
     * HIGHEST priority, with cancelled events still delivered, so the freeze sets the position
     * even after other listeners have handled the move.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        if (!isFrozen(player)) return;

        // Allow looking around, but revert position changes.
        if (event.getFrom() == null || event.getTo() == null) return;

        Location from = event.getFrom();
        Location to = event.getTo();

        // Coordinates are compared exactly: a pure head turn keeps x, y and z equal and passes
        // through, while any shift, e.g. x from 10.0 to 10.2, is set back to 10.0.
        if (from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ()) {
            // Keeps the old position but takes the new yaw and pitch. Cancelling would send the
            // player back to "from", old facing included.
            event.setTo(new Location(from.getWorld(), from.getX(), from.getY(), from.getZ(), to.getYaw(), to.getPitch()));
        }
    }

    /**
     * Expiry is lazy: an entry is dropped only when it is checked at or past its end time, so a
     * freeze ending at time t stops exactly at t.
     */
    private boolean isFrozen(Player player) {
        if (player == null) return false;
        Long until = frozenUntilMillis.get(player.getUniqueId());
        if (until == null) return false;
        if (System.currentTimeMillis() >= until) {
            frozenUntilMillis.remove(player.getUniqueId());
            return false;
        }
        return true;
    }
}
