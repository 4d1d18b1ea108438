/*
 * Routes the first argument of the plugin's command to one handler per subcommand. Each handler
 * checks permission and arguments, then calls the point store, shop, auction house, hunt event or
 * weapon manager given to the constructor. Failures and results are reported through sendMessage,
 * which reads message templates from the plugin config under "messages.". Apart from hunt start,
 * stop and schedule, whose boolean result is passed straight back, every path returns true, so
 * Bukkit does not print the command's registered usage text. Reload re-reads config.yml and then
 * asks the shop to reload, so the shop sees the new values.
 */
package com.obredor.statbounty.commands;

import com.obredor.statbounty.StatBounty;
import com.obredor.statbounty.auction.AuctionHouseManager;
import com.obredor.statbounty.event.BountyHuntManager;
import com.obredor.statbounty.managers.PlayerDataManager;
import com.obredor.statbounty.shop.ShopManager;
import com.obredor.statbounty.weapons.BountyWeaponManager;
import com.obredor.statbounty.weapons.BountyWeaponService;

import java.io.File;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class BountyCommand implements CommandExecutor {

    /**
     * Source of the live config used by sendMessage and the data folder used by reload.
     */
    private final StatBounty plugin;
    private final PlayerDataManager playerDataManager;
    private final ShopManager shopManager;
    private final BountyHuntManager bountyHuntManager;
    private final BountyWeaponManager bountyWeaponManager;
    private final AuctionHouseManager auctionHouseManager;

    /**
     * Every manager except playerDataManager is null-checked by the handlers that use it, so those
     * may be passed as null to disable a feature.
     */
    public BountyCommand(StatBounty plugin,
                         PlayerDataManager playerDataManager,
                         ShopManager shopManager,
                         BountyHuntManager bountyHuntManager,
                         BountyWeaponManager bountyWeaponManager,
                         AuctionHouseManager auctionHouseManager) {
        this.plugin = plugin;
        this.playerDataManager = playerDataManager;
        this.shopManager = shopManager;
        this.bountyHuntManager = bountyHuntManager;
        this.bountyWeaponManager = bountyWeaponManager;
        this.auctionHouseManager = auctionHouseManager;
    }

    /**
     * Subcommand matching is case-insensitive through toLowerCase. No argument and an unknown
     * subcommand both fall back to help, which enforces its own permission check.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            return showHelp(sender);
        }

        switch (args[0].toLowerCase()) {
            case "help":
                return showHelp(sender);

            case "points":
                return handlePointsCommand(sender, args);

            case "ah":
                return handleAuctionHouseCommand(sender);

            case "resetall":
                return handleResetAllCommand(sender);

            case "event":
                return handleEventCommand(sender, args);

            case "schedule":
                return handleScheduleCommand(sender, args);

            case "giveweapon":
                return handleGiveWeapon(sender, args);

            case "shop":
                return handleShopCommand(sender);

            case "add":
                return handleAddCommand(sender, args);

            case "remove":
                return handleRemoveCommand(sender, args);

            case "set":
                return handleSetCommand(sender, args);

            case "top":
                return handleTopCommand(sender, args);

            case "reload":
                return handleReloadCommand(sender);

            default:
                return showHelp(sender);
        }
    }

    /**
     * Holders of statbounty.use or statbounty.admin see the player commands. Admin-only lines are
     * appended only when statbounty.admin is held.
     */
    private boolean showHelp(CommandSender sender) {
        if (!sender.hasPermission("statbounty.use") && !sender.hasPermission("statbounty.admin")) {
            sendMessage(sender, "no-permission");
            return true;
        }

        sender.sendMessage(ChatColor.GOLD + "=== StatBounty Commands ===");
        sender.sendMessage(ChatColor.YELLOW + "/statbounty help" + ChatColor.GRAY + " - Shows this help menu");
        sender.sendMessage(ChatColor.YELLOW + "/statbounty points [player]" + ChatColor.GRAY + " - Check your or another player's points");
        sender.sendMessage(ChatColor.YELLOW + "/statbounty shop" + ChatColor.GRAY + " - Open the shop");
        sender.sendMessage(ChatColor.YELLOW + "/statbounty ah" + ChatColor.GRAY + " - Open the auction house");

        if (sender.hasPermission("statbounty.admin")) {
            sender.sendMessage(ChatColor.YELLOW + "/statbounty add <player> <amount>" + ChatColor.GRAY + " - Add points to a player");
            sender.sendMessage(ChatColor.YELLOW + "/statbounty remove <player> <amount>" + ChatColor.GRAY + " - Remove points from a player");
            sender.sendMessage(ChatColor.YELLOW + "/statbounty set <player> <amount>" + ChatColor.GRAY + " - Set a player's points");
            sender.sendMessage(ChatColor.YELLOW + "/statbounty resetall" + ChatColor.GRAY + " - Reset ALL stored players' points to 0");
            sender.sendMessage(ChatColor.YELLOW + "/statbounty top [amount]" + ChatColor.GRAY + " - Show top players by points");
            sender.sendMessage(ChatColor.YELLOW + "/statbounty event start" + ChatColor.GRAY + " - Start a Bounty Hunt event");
            sender.sendMessage(ChatColor.YELLOW + "/statbounty event stop" + ChatColor.GRAY + " - Stop the current/scheduled Bounty Hunt");
            sender.sendMessage(ChatColor.YELLOW + "/statbounty schedule <time>" + ChatColor.GRAY + " - Schedule a Bounty Hunt (e.g. 20m, 4h, 1d)");
            sender.sendMessage(ChatColor.YELLOW + "/statbounty giveweapon <sword|axe|mace> [player]" + ChatColor.GRAY + " - Give a custom bounty weapon");
            sender.sendMessage(ChatColor.YELLOW + "/statbounty reload" + ChatColor.GRAY + " - Reload the configuration");
        }

        return true;
    }

    /**
     * The player check runs before the permission check, so the console gets the player-only text
     * whatever its permissions. Either use or admin permission is enough.
     */
    private boolean handleAuctionHouseCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        if (!sender.hasPermission("statbounty.use") && !sender.hasPermission("statbounty.admin")) {
            sendMessage(sender, "no-permission");
            return true;
        }

        if (auctionHouseManager == null) {
            sender.sendMessage(ChatColor.RED + "Auction House is not available.");
            return true;
        }

        auctionHouseManager.open((Player) sender);
        return true;
    }

    private boolean handleResetAllCommand(CommandSender sender) {
        if (!sender.hasPermission("statbounty.admin")) {
            sendMessage(sender, "no-permission");
            return true;
        }

        // The returned count is echoed as the number of stored players whose points were reset.
        int count = playerDataManager.resetAllPoints();
        sender.sendMessage(ChatColor.GREEN + "Reset points to 0 for " + ChatColor.GOLD + count + ChatColor.GREEN + " stored players.");
        return true;
    }

    /**
     * Requires admin. The weapon name is upper-cased and matched against WeaponType, so "Mace"
     * becomes MACE; a name with no matching constant throws IllegalArgumentException and the usage
     * text is shown.
     */
    private boolean handleGiveWeapon(CommandSender sender, String[] args) {
        if (!sender.hasPermission("statbounty.admin")) {
            sendMessage(sender, "no-permission");
            return true;
        }

        if (bountyWeaponManager == null) {
            sender.sendMessage(ChatColor.RED + "Bounty weapons are not available.");
            return true;
        }

        if (args.length < 2) {
            sendMessage(sender, "invalid-usage", "%usage%", "/statbounty giveweapon <sword|axe|mace> [player]");
            return true;
        }

        BountyWeaponService.WeaponType type;
        try {
            type = BountyWeaponService.WeaponType.valueOf(args[1].toUpperCase());
        } catch (IllegalArgumentException ex) {
            sendMessage(sender, "invalid-usage", "%usage%", "/statbounty giveweapon <sword|axe|mace> [player]");
            return true;
        }

        Player target;
        // A third argument names an online player through Bukkit.getPlayer. Otherwise the sender
        // receives the weapon, which needs the sender to be a player; the console gets usage with
        // <player> marked required.
        if (args.length >= 3) {
            target = Bukkit.getPlayer(args[2]);
        } else {
            if (!(sender instanceof Player)) {
                sendMessage(sender, "invalid-usage", "%usage%", "/statbounty giveweapon <sword|axe|mace> <player>");
                return true;
            }
            target = (Player) sender;
        }

        if (target == null) {
            sendMessage(sender, "player-not-found");
            return true;
        }

        ItemStack weapon = bountyWeaponManager.getWeaponService().createWeapon(type);
        target.getInventory().addItem(weapon);

        // The type name is lowered for display, e.g. AXE prints as "axe".
        sender.sendMessage(ChatColor.GREEN + "Gave " + target.getName() + " a " + type.name().toLowerCase() + ".");
        return true;
    }

    /**
     * Permission is checked before the argument count. Manager availability is checked inside each
     * branch, so an unknown action still gets the usage text even when the hunt manager is null.
     */
    private boolean handleEventCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("statbounty.admin")) {
            sendMessage(sender, "no-permission");
            return true;
        }

        if (args.length < 2) {
            sendMessage(sender, "invalid-usage", "%usage%", "/statbounty event <start|stop>");
            return true;
        }

        if (args[1].equalsIgnoreCase("start")) {
            if (bountyHuntManager == null) {
                sender.sendMessage(ChatColor.RED + "Bounty Hunt is not available.");
                return true;
            }

            // The manager's boolean is returned to Bukkit unchanged, so a false from start makes
            // Bukkit show the command's usage.
            return bountyHuntManager.start(sender);
        }

        if (args[1].equalsIgnoreCase("stop")) {
            if (bountyHuntManager == null) {
                sender.sendMessage(ChatColor.RED + "Bounty Hunt is not available.");
                return true;
            }

            return bountyHuntManager.stop(sender);
        }

        sendMessage(sender, "invalid-usage", "%usage%", "/statbounty event <start|stop>");
        return true;
    }

    private boolean handleScheduleCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("statbounty.admin")) {
            sendMessage(sender, "no-permission");
            return true;
        }

        if (bountyHuntManager == null) {
            sender.sendMessage(ChatColor.RED + "Bounty Hunt is not available.");
            return true;
        }

        if (args.length < 2) {
            sendMessage(sender, "invalid-usage", "%usage%", "/statbounty schedule <time>");
            return true;
        }

        Long seconds = parseDurationSeconds(args[1]);
        // Null covers malformed input. The <= 0 test rejects well-formed zero durations such as
        // "0m".
        if (seconds == null || seconds <= 0) {
            sender.sendMessage(ChatColor.RED + "Invalid time format. Examples: 20m, 4h, 1d, 90s");
            return true;
        }

        // Converts at 20 server ticks per second, e.g. "20m" is 1200 s, which gives 24000 ticks.
        long ticks = seconds * 20L;
        return bountyHuntManager.schedule(sender, ticks);
    }

    /**
     * Sums one or more number-unit pairs written back to back, e.g. "1h30m" gives 3600 + 1800 =
     * 5400. Returns null for empty input, text that starts a pair with a non-digit (including
     * spaces and '-'), a number with no unit, or an unknown unit. Because signs are rejected, a
     * non-null result is never negative.
     */
    private Long parseDurationSeconds(String input) {
        String s = input.trim().toLowerCase();
        if (s.isEmpty()) {
            return null;
        }

        long totalSeconds = 0;
        int i = 0;
        while (i < s.length()) {
            int start = i;
            while (i < s.length() && Character.isDigit(s.charAt(i))) {
                i++;
            }

            // No digits were consumed, as in "m5" or the 'x' in "1hx".
            if (start == i) {
                return null;
            }

            long value;
            try {
                value = Long.parseLong(s.substring(start, i));
            } catch (NumberFormatException ex) {
                return null;
            }

            // A bare trailing number such as "90" is rejected rather than taken as seconds.
            if (i >= s.length()) {
                return null;
            }

            char unit = s.charAt(i);
            i++;

            // Each unit character is consumed, and the loop moves to the next pair, e.g. the 'h'
            // in "1h30m".
            switch (unit) {
                case 's':
                    totalSeconds += value;
                    break;
                case 'm':
                    totalSeconds += value * 60;
                    break;
                case 'h':
                    totalSeconds += value * 3600;
                    break;
                case 'd':
                    totalSeconds += value * 86400;
                    break;
                default:
                    return null;
            }
        }

        return totalSeconds;
    }

    /**
     * Only statbounty.use is checked here, not statbounty.admin, unlike help and the auction
     * house.
     */
    private boolean handleShopCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sendMessage(sender, "player-only");
            return true;
        }

        if (!sender.hasPermission("statbounty.use")) {
            sendMessage(sender, "no-permission");
            return true;
        }

        if (shopManager == null) {
            sender.sendMessage(ChatColor.RED + "Shop is not available.");
            return true;
        }

        Player player = (Player) sender;
        shopManager.openShop(player);
        return true;
    }

    /**
     * With one argument it shows the sender's own points (player only, needs use). With two it
     * shows a named player's points (needs admin). Any other count gets the usage text.
     */
    private boolean handlePointsCommand(CommandSender sender, String[] args) {
        if (args.length == 1) {
            // Own points
            if (!(sender instanceof Player)) {
                sendMessage(sender, "player-only");
                return true;
            }

            if (!sender.hasPermission("statbounty.use")) {
                sendMessage(sender, "no-permission");
                return true;
            }

            Player player = (Player) sender;
            int points = playerDataManager.getPoints(player.getUniqueId());
            sendMessage(sender, "current-points", "%points%", String.valueOf(points));

        } else if (args.length == 2) {
            // Another player's points
            if (!sender.hasPermission("statbounty.admin")) {
                sendMessage(sender, "no-permission");
                return true;
            }

            // getOfflinePlayer returns an object even for a name never seen on the server, so
            // hasPlayedBefore or isOnline is what confirms the player exists.
            OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
            if (!target.hasPlayedBefore() && !target.isOnline()) {
                sendMessage(sender, "player-not-found");
                return true;
            }

            int points = playerDataManager.getPoints(target.getUniqueId());
            sendMessage(sender, "points-other", "%player%", target.getName(), "%points%", String.valueOf(points));
        } else {
            sendMessage(sender, "invalid-usage", "%usage%", "/statbounty points [player]");
        }

        return true;
    }

    /**
     * Requires admin and a positive integer. "abc" or a value outside int range raises
     * NumberFormatException and gives invalid-amount, as does 0 or a negative number.
     */
    private boolean handleAddCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("statbounty.admin")) {
            sendMessage(sender, "no-permission");
            return true;
        }

        if (args.length < 3) {
            sendMessage(sender, "invalid-usage", "%usage%", "/statbounty add <player> <amount>");
            return true;
        }

        OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            sendMessage(sender, "player-not-found");
            return true;
        }

        try {
            int amount = Integer.parseInt(args[2]);
            if (amount <= 0) {
                sendMessage(sender, "invalid-amount");
                return true;
            }

            // addPoints returns the new total, which is shown alongside the amount added.
            int newPoints = playerDataManager.addPoints(target.getUniqueId(), amount);
            sendMessage(sender, "points-added",
                    "%player%", target.getName(),
                    "%amount%", String.valueOf(amount),
                    "%total%", String.valueOf(newPoints));

        } catch (NumberFormatException e) {
            sendMessage(sender, "invalid-amount");
        }

        return true;
    }

    private boolean handleRemoveCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("statbounty.admin")) {
            sendMessage(sender, "no-permission");
            return true;
        }

        if (args.length < 3) {
            sendMessage(sender, "invalid-usage", "%usage%", "/statbounty remove <player> <amount>");
            return true;
        }

        OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            sendMessage(sender, "player-not-found");
            return true;
        }

        try {
            int amount = Integer.parseInt(args[2]);
            if (amount <= 0) {
                sendMessage(sender, "invalid-amount");
                return true;
            }

            // A result of -1 is taken as the player lacking enough points; no points-removed
            // message is sent in that case.
            int newPoints = playerDataManager.removePoints(target.getUniqueId(), amount);
            if (newPoints == -1) {
                sendMessage(sender, "not-enough-points");
                return true;
            }

            sendMessage(sender, "points-removed",
                    "%player%", target.getName(),
                    "%amount%", String.valueOf(amount),
                    "%total%", String.valueOf(newPoints));

        } catch (NumberFormatException e) {
            sendMessage(sender, "invalid-amount");
        }

        return true;
    }

    private boolean handleSetCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("statbounty.admin")) {
            sendMessage(sender, "no-permission");
            return true;
        }

        if (args.length < 3) {
            sendMessage(sender, "invalid-usage", "%usage%", "/statbounty set <player> <amount>");
            return true;
        }

        OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            sendMessage(sender, "player-not-found");
            return true;
        }

        try {
            int amount = Integer.parseInt(args[2]);
            // Zero is accepted here, unlike add and remove, so set can clear a player's points.
            if (amount < 0) {
                sendMessage(sender, "invalid-amount");
                return true;
            }

            playerDataManager.setPoints(target.getUniqueId(), amount);
            sendMessage(sender, "points-set",
                    "%player%", target.getName(),
                    "%amount%", String.valueOf(amount));

        } catch (NumberFormatException e) {
            sendMessage(sender, "invalid-amount");
        }

        return true;
    }

    private boolean handleTopCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("statbounty.use")) {
            sendMessage(sender, "no-permission");
            return true;
        }

        // Defaults to 10 and clamps any given number to 1..50, e.g. "0" or "-5" becomes 1, "100"
        // becomes 50.
        int limit = 10;
        if (args.length > 1) {
            try {
                limit = Math.min(Math.max(1, Integer.parseInt(args[1])), 50);
            } catch (NumberFormatException e) {
                sendMessage(sender, "invalid-amount");
                return true;
            }
        }

        Map<UUID, Integer> topPlayers = playerDataManager.getTopPlayers(limit);

        if (topPlayers.isEmpty()) {
            sendMessage(sender, "no-top-players");
            return true;
        }

        // The heading shows the requested limit even when fewer players are returned.
        sender.sendMessage(ChatColor.GOLD + "=== Top " + limit + " Bounty Players ===");

        int position = 1;
        // Ranks are numbered in the map's iteration order, so the order getTopPlayers returns is
        // the ranking shown.
        for (Map.Entry<UUID, Integer> entry : topPlayers.entrySet()) {
            String playerName = playerDataManager.getPlayerName(entry.getKey());
            if (playerName == null) {
                playerName = "Unknown Player";
            }

            sender.sendMessage(ChatColor.YELLOW + String.valueOf(position) + ". " +
                    ChatColor.WHITE + playerName +
                    ChatColor.GOLD + " - " +
                    ChatColor.GREEN + entry.getValue() + " points");

            position++;
        }

        return true;
    }

    /**
     * Steps run in order: validate the file, reload it into the plugin, write missing defaults
     * back, then reload the shop. Any exception from any step lands in the catch, which reports
     * the YAML message and prints the stack trace.
     */
    private boolean handleReloadCommand(CommandSender sender) {
        if (!sender.hasPermission("statbounty.admin")) {
            sendMessage(sender, "no-permission");
            return true;
        }

        try {
            // A file that is not valid YAML throws here, before anything is saved over it.
            File file = new File(plugin.getDataFolder(), "config.yml");
            if (file.exists()) new YamlConfiguration().load(file);
            plugin.reloadConfig();
            // Write any missing default values back to the config file.
            plugin.getConfig().options().copyDefaults(true);
            plugin.saveConfig();
            // Runs after the config reload so the shop reads the new values.
            if (shopManager != null) {
                shopManager.reload();
            }
            sendMessage(sender, "config-reloaded");
        } catch (Exception ex) {
            sender.sendMessage(ChatColor.RED + "Config reload failed: your plugins/StatBounty/config.yml is not valid YAML.");
            sender.sendMessage(ChatColor.RED + "Fix the YAML indentation or delete the file to regenerate it, then try again.");
            plugin.getLogger().severe("Failed to reload config.yml (invalid YAML?). See stack trace:");
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Looks up "messages.<key>" in the live config, then in the config defaults. If neither has
     * it, a red "Message not found" line naming the key is sent instead.
     */
    private void sendMessage(CommandSender sender, String key, String... replacements) {
        String path = "messages." + key;
        String message = plugin.getConfig().getString(path);

        if (message == null && plugin.getConfig().getDefaults() != null) {
            message = plugin.getConfig().getDefaults().getString(path);
        }

        if (message == null) {
            message = "&cMessage not found: " + key;
        }

        // Colour codes are translated before placeholders are filled, so '&' codes inside
        // substituted values such as player names stay literal.
        message = ChatColor.translateAlternateColorCodes('&', message);

        // Replace placeholders
        for (int i = 0; i < replacements.length; i += 2) {
            if (i + 1 < replacements.length) {
                message = message.replace(replacements[i], replacements[i + 1]);
            }
        }

        sender.sendMessage(message);
    }
}
