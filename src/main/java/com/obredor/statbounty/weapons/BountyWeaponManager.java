/*
 * Holds the per-player timing state for the bounty weapons and applies their effects on points,
 * armor and attack speed. Timing is kept as absolute epoch-millisecond end times in two maps. One
 * holds per-weapon ability windows; the other is string-keyed and mixes cooldowns, debounce keys,
 * the sword double-kill window and the armed mace freeze. Checks compare the end times against the
 * current clock, and some remove an entry once it has expired. Point changes go through
 * PlayerDataManager and are saved right away.
 */
package com.obredor.statbounty.weapons;

import com.obredor.statbounty.managers.PlayerDataManager;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

public class BountyWeaponManager {

    public static final String ABILITY_SWORD_STEAL = "sword_steal";
    public static final String ABILITY_SWORD_DOUBLE = "sword_double";
    public static final String ABILITY_AXE_ARMOR = "axe_armor";
    public static final String ABILITY_AXE_SPEED = "axe_speed";
    public static final String ABILITY_MACE_TOGGLE = "mace_toggle";
    public static final String ABILITY_MACE_FREEZE = "mace_freeze";

    /**
     * Both cooldowns are in milliseconds, as every stored end time is.
     */
    private static final long COOLDOWN_120S = 120_000L;
    private static final long COOLDOWN_5S = 5_000L;

    private final Plugin plugin;
    private final PlayerDataManager playerDataManager;

    private final BountyWeaponService weaponService;

    /**
     * Per player, the end time of the one timed window each weapon type can have; a new window
     * overwrites the old one.
     */
    private final Map<UUID, EnumMap<BountyWeaponService.WeaponType, Long>> activeWindowsUntil = new HashMap<>();
    /**
     * Per player, a string key mapped to an end time; ability constants, debounce keys and the
     * window_ and armed_ entries all share this one key space.
     */
    private final Map<UUID, Map<String, Long>> cooldownUntil = new HashMap<>();
    /**
     * The exact modifier instance added for each player, kept so the same instance can be removed
     * later.
     */
    private final Map<UUID, AttributeModifier> axeSpeedModifiers = new HashMap<>();

    public BountyWeaponManager(Plugin plugin, PlayerDataManager playerDataManager, BountyWeaponService weaponService) {
        this.plugin = plugin;
        this.playerDataManager = playerDataManager;
        this.weaponService = weaponService;
    }

    public BountyWeaponService getWeaponService() {
        return weaponService;
    }

    /**
     * Returns the passive point multiplier for the weapon the player is holding in the main hand.
     */
    public double getHeldPassiveMultiplier(Player player) {
        // A null player gets a neutral 1.0; otherwise the held type, null for a non-weapon, is
        // passed straight to the service.
        if (player == null) return 1.0;

        BountyWeaponService.WeaponType type = weaponService.getWeaponType(player.getInventory().getItemInMainHand());
        return weaponService.getPassivePointMultiplier(type);
    }

    public boolean isSwordStealActive(Player player) {
        return isWindowActive(player, BountyWeaponService.WeaponType.SWORD);
    }

    public boolean isAxeArmorActive(Player player) {
        return isWindowActive(player, BountyWeaponService.WeaponType.AXE);
    }

    public boolean isSwordDoubleKillActive(Player player) {
        // Unlike isWindowActive, this check leaves an expired entry in the map; only
        // clearSwordDoubleKill removes it.
        Long until = getCooldownMap(player).get("window_sword_double");
        if (until == null) return false;
        return System.currentTimeMillis() < until;
    }

    public void clearSwordDoubleKill(Player player) {
        getCooldownMap(player).remove("window_sword_double");
    }

    public boolean canUse(Player player, String abilityKey) {
        long now = System.currentTimeMillis();
        Long until = getCooldownMap(player).get(abilityKey);
        // An absent key, or a time at or past the end time, means usable, so a key that was never
        // set is always usable.
        return until == null || now >= until;
    }

    public long getRemainingCooldownMillis(Player player, String abilityKey) {
        long now = System.currentTimeMillis();
        Long until = getCooldownMap(player).get(abilityKey);
        if (until == null) return 0L;
        // Clamped at zero, so an expired cooldown never reports a negative value.
        return Math.max(0L, until - now);
    }

    public void setCooldown(Player player, String abilityKey, long cooldownMillis) {
        // Overwrites any earlier end time, so calling this during a cooldown restarts the full
        // length.
        getCooldownMap(player).put(abilityKey, System.currentTimeMillis() + cooldownMillis);
    }

    public void startWindow(Player player, BountyWeaponService.WeaponType type, long durationMillis) {
        // Creates the player's EnumMap on first use; starting a window again replaces its end
        // time, so a new activation extends the window rather than stacking.
        activeWindowsUntil
                .computeIfAbsent(player.getUniqueId(), k -> new EnumMap<>(BountyWeaponService.WeaponType.class))
                .put(type, System.currentTimeMillis() + durationMillis);
    }

    private boolean isWindowActive(Player player, BountyWeaponService.WeaponType type) {
        if (player == null) return false;
        EnumMap<BountyWeaponService.WeaponType, Long> map = activeWindowsUntil.get(player.getUniqueId());
        if (map == null) return false;

        Long until = map.get(type);
        if (until == null) return false;

        // An expired window is removed when read; the player's EnumMap stays, even when empty.
        if (System.currentTimeMillis() >= until) {
            map.remove(type);
            return false;
        }
        return true;
    }

    private Map<String, Long> getCooldownMap(Player player) {
        // Creates an empty map on first access, so even read-only checks add an entry for a new
        // player.
        return cooldownUntil.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>());
    }

    public boolean trySpendPoints(Player player, int cost) {
        int newPoints = playerDataManager.removePoints(player.getUniqueId(), cost);
        // A result of -1 is treated as not enough points; the player is saved only after a
        // successful spend.
        if (newPoints == -1) return false;

        playerDataManager.savePlayer(player.getUniqueId());
        return true;
    }

    public void stealOnePoint(Player attacker, Player victim) {
        if (attacker == null || victim == null) return;

        int victimPoints = playerDataManager.getPoints(victim.getUniqueId());
        // A victim with 0 or fewer points loses nothing, and the attacker gains nothing.
        if (victimPoints <= 0) return;

        // Steal exactly 1 point
        playerDataManager.setPoints(victim.getUniqueId(), victimPoints - 1);
        // For example, a victim with 5 and an attacker with 3 both end with 4, and both are saved
        // right after.
        playerDataManager.addPoints(attacker.getUniqueId(), 1);

        playerDataManager.savePlayer(victim.getUniqueId());
        playerDataManager.savePlayer(attacker.getUniqueId());
    }

    public void applyTripleArmorDamage(Player victim, int extraMultiplier) {
        if (victim == null) return;

        ItemStack[] armor = victim.getInventory().getArmorContents();
        boolean changed = false;

        for (int i = 0; i < armor.length; i++) {
            ItemStack piece = armor[i];
            if (piece == null || piece.getType() == Material.AIR) continue;

            ItemMeta meta = piece.getItemMeta();
            // Pieces whose meta is not Damageable are skipped.
            if (meta instanceof Damageable damageable) {
                int current = damageable.getDamage();
                // The value is added to the damage count, e.g. damage 10 with 2 becomes 12.
                damageable.setDamage(current + extraMultiplier);
                // getItemMeta returns a copy, so the change takes effect only after it is written
                // back.
                piece.setItemMeta(damageable);
                armor[i] = piece;
                changed = true;
            }
        }

        if (changed) {
            // The array is written back only when at least one piece changed.
            victim.getInventory().setArmorContents(armor);
        }
    }

    public void applyAxeSpeed(Player player) {
        if (player == null) return;
        AttributeInstance attr = player.getAttribute(Attribute.GENERIC_ATTACK_SPEED);
        if (attr == null) return;

        // Removes the previous modifier first, so repeated purchases refresh the buff rather than
        // stack it: two buys still give +0.6 in total.
        AttributeModifier existing = axeSpeedModifiers.remove(player.getUniqueId());
        if (existing != null) {
            attr.removeModifier(existing);
        }

        NamespacedKey key = new NamespacedKey(plugin, "bounty_axe_speed");
        // Adds a flat 0.6 to the player's attack speed.
        AttributeModifier mod = new AttributeModifier(
                key,
                0.6,
                AttributeModifier.Operation.ADD_NUMBER
        );
        axeSpeedModifiers.put(player.getUniqueId(), mod);
        attr.addModifier(mod);
    }

    public void clearAxeSpeed(Player player) {
        if (player == null) return;
        AttributeModifier mod = axeSpeedModifiers.remove(player.getUniqueId());
        // With no tracked modifier there is nothing to remove; the map entry is dropped even when
        // the attribute is missing.
        if (mod == null) return;

        AttributeInstance attr = player.getAttribute(Attribute.GENERIC_ATTACK_SPEED);
        if (attr != null) {
            attr.removeModifier(mod);
        }
    }

    public void setSwordDoubleKillWindow(Player player, long durationMillis) {
        getCooldownMap(player).put("window_sword_double", System.currentTimeMillis() + durationMillis);
    }

    public void setMaceToggleCooldown(Player player) {
        setCooldown(player, ABILITY_MACE_TOGGLE, COOLDOWN_5S);
    }

    public void armMaceFreeze(Player player, long durationMillis) {
        // Stored in the cooldown map under its own key as an end time; a second call re-arms the
        // freeze and resets its timer.
        getCooldownMap(player).put("armed_mace_freeze", System.currentTimeMillis() + durationMillis);
    }

    public boolean isMaceFreezeArmed(Player player) {
        Long until = getCooldownMap(player).get("armed_mace_freeze");
        if (until == null) return false;
        // Expiry is checked on read and the stale entry is removed, as isWindowActive does.
        if (System.currentTimeMillis() >= until) {
            getCooldownMap(player).remove("armed_mace_freeze");
            return false;
        }
        return true;
    }

    public void consumeMaceFreeze(Player player) {
        // Removes the arm outright, so only one hit uses it.
        getCooldownMap(player).remove("armed_mace_freeze");
    }

    public void set120sCooldown(Player player, String abilityKey) {
        setCooldown(player, abilityKey, COOLDOWN_120S);
    }
}
