/*
 * Lets an admin see how the "statistics" rules in config.yml score an online player's current
 * vanilla statistics. Each rule key names a Statistic and holds [required, points]. The player
 * earns points for every full multiple of required in the raw value. Rows with a non-zero result
 * are gathered as Line objects, sorted largest absolute value first, and printed under the running
 * total.
 */
package com.obredor.statbounty.commands;

import com.obredor.statbounty.StatBounty;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Statistic;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class InfoCommand implements CommandExecutor {

    private final StatBounty plugin;

    public InfoCommand(StatBounty plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("statbounty.admin")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
            return true;
        }

        if (args.length < 1) {
            sender.sendMessage(ChatColor.RED + "Usage: /info <player>");
            return true;
        }

        // Only online players are accepted, because the statistic is read from a Player.
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Player not found (must be online).");
            return true;
        }

        ConfigurationSection section = plugin.getConfig().getConfigurationSection("statistics");
        if (section == null) {
            sender.sendMessage(ChatColor.RED + "Missing 'statistics' section in config.yml");
            return true;
        }

        List<Line> lines = new ArrayList<>();
        int total = 0;

        // Only top-level keys are read. valueOf is case-sensitive, so a key must be the exact
        // constant name; "jump" is skipped while "JUMP" is used.
        for (String key : section.getKeys(false)) {
            Statistic stat;
            try {
                stat = Statistic.valueOf(key);
            } catch (IllegalArgumentException ex) {
                continue;
            }
            // A statistic that needs a block, item or entity type can't be read without one.
            if (stat.getType() != Statistic.Type.UNTYPED) continue;

            // [required, points]
            List<Integer> values = plugin.getConfig().getIntegerList("statistics." + key);
            // Fewer than two integers skips the rule; extra values are ignored.
            if (values.size() < 2) {
                continue;
            }

            int required = values.get(0);
            int points = values.get(1);
            // A required value of zero or less is skipped before it can be used as a divisor. Zero
            // points would add nothing.
            if (required <= 0 || points == 0) {
                continue;
            }

            int raw = target.getStatistic(stat);
            // Integer division drops the remainder, e.g. raw 250 with rule [100, 3] gives 2
            // increments and 6 points.
            int increments = raw / required;
            if (increments == 0) {
                continue;
            }

            int statPoints = increments * points;
            total += statPoints;
            lines.add(new Line(key, raw, required, points, statPoints));
        }

        // Sorting by magnitude ranks penalties alongside rewards, so -12 is listed before +5.
        lines.sort(Comparator.comparingInt((Line l) -> Math.abs(l.statPoints)).reversed());

        sender.sendMessage(ChatColor.GOLD + "=== /info for " + ChatColor.YELLOW + target.getName() + ChatColor.GOLD + " ===");
        sender.sendMessage(ChatColor.GRAY + "(Calculated from config 'statistics' rules; ignores potion/weapon multipliers and the mining 75-block rule)");
        sender.sendMessage(ChatColor.YELLOW + "Total from statistics rules: " + ChatColor.GOLD + total);

        if (lines.isEmpty()) {
            sender.sendMessage(ChatColor.GRAY + "No configured statistics currently produce points for this player.");
            return true;
        }

        for (Line l : lines) {
            // Negative results print in red. The "+" is added only for non-negative values because
            // negatives already carry their minus sign.
            ChatColor c = l.statPoints >= 0 ? ChatColor.GREEN : ChatColor.RED;
            sender.sendMessage(ChatColor.DARK_GRAY + "- " + ChatColor.YELLOW + l.key + ChatColor.GRAY
                    + " raw=" + l.raw
                    + " rule=[" + l.required + "," + l.points + "]"
                    + " " + c + (l.statPoints >= 0 ? "+" : "") + l.statPoints);
        }

        return true;
    }

    /**
     * One printed row: the config key, the raw statistic, the rule pair and the points it
     * produced.
     */
    private static final class Line {
        private final String key;
        private final int raw;
        private final int required;
        private final int points;
        private final int statPoints;

        private Line(String key, int raw, int required, int points, int statPoints) {
            this.key = key;
            this.raw = raw;
            this.required = required;
            this.points = points;
            this.statPoints = statPoints;
        }
    }
}
