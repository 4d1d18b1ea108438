/*
 * Turns rises in configured player statistics, and every 75th uncancelled block break, into
 * points. Rules map each statistic to a required rise and a point award, and are read once from
 * the 'statistics' config section at construction. Per-player remainders carry partial progress
 * between events, so no part of a rise is lost. Each award goes through awardPoints, which applies
 * the boost and held-weapon multipliers before adding to the balance in the data manager.
 * Remainders live only in memory, so each new listener starts every player from zero.
 */
package com.obredor.statbounty.listeners;

import com.obredor.statbounty.StatBounty;
import com.obredor.statbounty.boost.BountyBoostManager;
import com.obredor.statbounty.managers.PlayerDataManager;
import com.obredor.statbounty.weapons.BountyWeaponManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Statistic;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerStatisticIncrementEvent;

public class StatisticListener implements Listener {
    private final StatBounty plugin;
    private final PlayerDataManager playerDataManager;
    private final BountyBoostManager bountyBoostManager;
    private final BountyWeaponManager bountyWeaponManager;
    /**
     * Only statistics with a valid rule are keys here, and events for any other statistic are
     * ignored.
     */
    private final Map<Statistic, Rule> rules;
    private final Map<UUID, Map<Statistic, Integer>> playerStatistics = new HashMap<>();
    /**
     * Progress toward the next award per player and statistic, kept from 0 up to one below that
     * rule's requiredIncrement.
     */
    private final Map<UUID, Map<Statistic, Integer>> statisticRemainders = new HashMap<>();
    /**
     * Blocks broken since the last block point, kept from 0 to 74.
     */
    private final Map<UUID, Integer> minedBlocksRemainder = new HashMap<>();

    private static final int MINED_BLOCKS_PER_POINT = 75;
    
    public StatisticListener(StatBounty plugin, PlayerDataManager playerDataManager, BountyBoostManager bountyBoostManager, BountyWeaponManager bountyWeaponManager) {
        this.plugin = plugin;
        this.playerDataManager = playerDataManager;
        this.bountyBoostManager = bountyBoostManager;
        this.bountyWeaponManager = bountyWeaponManager;
        this.rules = loadRules();

        // Players already online when the listener is built never fire a join event, so their
        // baselines are taken here.
        for (Player online : plugin.getServer().getOnlinePlayers()) {
            initializePlayerBaselines(online);
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        initializePlayerBaselines(event.getPlayer());
    }
    
    private void initializePlayerBaselines(Player player) {
        // putIfAbsent keeps an existing map on rejoin, and the loop then overwrites its values
        // with the current counts.
        playerStatistics.putIfAbsent(player.getUniqueId(), new HashMap<>());
        Map<Statistic, Integer> playerStats = playerStatistics.get(player.getUniqueId());
        
        for (Statistic stat : rules.keySet()) {
            // A statistic that needs a block, item or entity type can't be read without one.
            if (stat.getType() != Statistic.Type.UNTYPED) continue;
            playerStats.put(stat, player.getStatistic(stat));
        }
    }

    private Map<Statistic, Rule> loadRules() {
        Map<Statistic, Rule> loaded = new HashMap<>();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("statistics");
        if (section == null) {
            plugin.getLogger().warning("Missing 'statistics' section in config.yml");
            return loaded;
        }

        for (String key : section.getKeys(false)) {
            final Statistic stat;
            try {
                stat = Statistic.valueOf(key);
            } catch (IllegalArgumentException ex) {
                plugin.getLogger().warning("Unknown statistic in config.yml: " + key);
                continue;
            }

            // Each entry is a list of [requiredIncrement, points]. Elements past the second are
            // ignored, and points is not range-checked, so it may be zero or negative.
            List<Integer> values = plugin.getConfig().getIntegerList("statistics." + key);
            if (values.size() < 2) {
                plugin.getLogger().warning("Invalid statistic config for " + key + ": expected [requiredIncrement, points]");
                continue;
            }

            int requiredIncrement = values.get(0);
            int points = values.get(1);

            // A zero requirement would make the division and modulo in onStatisticIncrement throw,
            // so such rules are skipped along with negative ones.
            if (requiredIncrement <= 0) {
                plugin.getLogger().warning("Invalid requiredIncrement for " + key + ": " + requiredIncrement);
                continue;
            }

            loaded.put(stat, new Rule(requiredIncrement, points));
        }
        return loaded;
    }
    
    @EventHandler
    public void onStatisticIncrement(PlayerStatisticIncrementEvent event) {
        Player player = event.getPlayer();
        Statistic stat = event.getStatistic();
        
        Rule rule = rules.get(stat);
        if (rule == null) return;

        statisticRemainders.putIfAbsent(player.getUniqueId(), new HashMap<>());
        Map<Statistic, Integer> remainders = statisticRemainders.get(player.getUniqueId());

        int increment = event.getNewValue() - event.getPreviousValue();

        // A drop in value, as when a statistic is reset, clears stored progress so the next rise
        // counts from zero.
        if (increment < 0) {
            // Stat reset or lower value; drop remainder.
            remainders.remove(stat);
            return;
        }

        // Equal values award nothing and leave the remainder as it was.
        if (increment <= 0) return;

        int currentRemainder = remainders.getOrDefault(stat, 0);
        int total = currentRemainder + increment;
        // Example: with requiredIncrement 20 and points 3, a remainder of 15 plus a rise of 10
        // gives total 25, one award of 3 points and a new remainder of 5.
        int increments = total / rule.requiredIncrement;
        int newRemainder = total % rule.requiredIncrement;
        remainders.put(stat, newRemainder);

        if (increments > 0) {
            int totalPoints = increments * rule.points;
            awardPoints(player, totalPoints);
        }
    }

    /**
     * Runs after every other listener and only for breaks that none of them cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();

        // Example: the 75th counted break gives current 75, one point and remainder 0, while
        // breaks 1 to 74 only store the count.
        int current = minedBlocksRemainder.getOrDefault(player.getUniqueId(), 0) + 1;
        int increments = current / MINED_BLOCKS_PER_POINT;
        int remainder = current % MINED_BLOCKS_PER_POINT;
        minedBlocksRemainder.put(player.getUniqueId(), remainder);

        if (increments > 0) {
            awardPoints(player, increments);
        }
    }
    
    /**
     * Multipliers only enlarge positive amounts: the boost factor applies when above 1, then the
     * weapon factor with rounding down. Example: 3 points with boost 2 and weapon 1.5 become 6,
     * then floor(9.0) = 9. A negative amount from a rule passes through unchanged, and addPoints
     * keeps the balance from going below zero.
     */
    private void awardPoints(Player player, int points) {
        if (player == null) return;

        int totalPoints = points;
        if (totalPoints > 0 && bountyBoostManager != null) {
            int mult = bountyBoostManager.getMultiplier(player);
            if (mult > 1) {
                totalPoints = totalPoints * mult;
            }
        }

        if (bountyWeaponManager != null) {
            double weaponMult = bountyWeaponManager.getHeldPassiveMultiplier(player);
            if (weaponMult > 1.0 && totalPoints > 0) {
                totalPoints = (int) Math.floor(totalPoints * weaponMult);
            }
        }

        // A zero total, such as from a rule worth 0 points, skips the data manager call.
        if (totalPoints == 0) return;

        // Add points to player's account
        playerDataManager.addPoints(player.getUniqueId(), totalPoints);
    }

    /**
     * Immutable pair of the rise needed for each award and the points that award gives.
     */
    private static final class Rule {
        private final int requiredIncrement;
        private final int points;

        private Rule(int requiredIncrement, int points) {
            this.requiredIncrement = requiredIncrement;
            this.points = points;
        }
    }
}
