/*
 * Tracks one timed boost multiplier per player, keyed by the player's UUID in a concurrent map.
 * activate stores the multiplier with an absolute expiry time and replaces any earlier boost, so
 * boosts never stack. getMultiplier and getRemainingMillis compare that expiry with the current
 * clock and remove the entry once it has passed. Expired boosts therefore stay in the map until
 * one of those reads. When nothing is active they return the neutral values 1 and 0.
 */
package com.obredor.statbounty.boost;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public class BountyBoostManager {
    private static final class ActiveBoost {
        private final int multiplier;
        /**
         * Absolute wall-clock time in milliseconds, compared against System.currentTimeMillis.
         */
        private final long expiresAtMillis;

        private ActiveBoost(int multiplier, long expiresAtMillis) {
            this.multiplier = multiplier;
            this.expiresAtMillis = expiresAtMillis;
        }
    }

    private final Map<UUID, ActiveBoost> boosts = new ConcurrentHashMap<>();

    public void activate(Player player, int multiplier, long durationMillis) {
        if (player == null) {
            return;
        }
        // Clamped so that a boost can never lower the multiplier; for example, 0 becomes 1.
        if (multiplier < 1) {
            multiplier = 1;
        }
        if (durationMillis < 0L) {
            durationMillis = 0L;
        }
        long now = System.currentTimeMillis();
        // A duration of 0 stores an expiry equal to now, so the next read treats the boost as
        // already expired.
        boosts.put(player.getUniqueId(), new ActiveBoost(multiplier, now + durationMillis));
    }

    /**
     * Returns the active multiplier for the player, or 1 if none/expired.
     */
    public int getMultiplier(Player player) {
        if (player == null) {
            return 1;
        }
        ActiveBoost boost = boosts.get(player.getUniqueId());
        if (boost == null) {
            return 1;
        }
        long now = System.currentTimeMillis();
        // An expiry equal to now also counts as expired.
        if (now >= boost.expiresAtMillis) {
            boosts.remove(player.getUniqueId());
            return 1;
        }
        return Math.max(1, boost.multiplier);
    }

    public long getRemainingMillis(Player player) {
        if (player == null) {
            return 0L;
        }
        ActiveBoost boost = boosts.get(player.getUniqueId());
        if (boost == null) {
            return 0L;
        }
        long now = System.currentTimeMillis();
        // For example, an expiry of 5000 with now at 3500 leaves 1500 ms.
        long remaining = boost.expiresAtMillis - now;
        if (remaining <= 0L) {
            boosts.remove(player.getUniqueId());
            return 0L;
        }
        return remaining;
    }
}
