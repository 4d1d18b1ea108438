/*
 * Starts the bounty plugin: it loads the config and replaces it with the bundled default if
 * required sections are missing, then builds the managers and services in dependency order and
 * wires them into command executors and event listeners. Most components share the single player
 * data manager, and the weapon, boost and potion objects are each created once and handed to every
 * component that uses them. After setup, a main-thread task copies each online player's points
 * into a below-name scoreboard objective once a second. An asynchronous task saves player data
 * every five minutes, and disabling the plugin saves once more.
 */
package com.obredor.statbounty;

import com.obredor.statbounty.auction.AuctionHouseListener;
import com.obredor.statbounty.auction.AuctionHouseManager;
import com.obredor.statbounty.boost.BountyBoostManager;
import com.obredor.statbounty.boost.BountyPotionListener;
import com.obredor.statbounty.boost.BountyPotionRecipes;
import com.obredor.statbounty.boost.BountyPotionService;
import com.obredor.statbounty.commands.BountyCommand;
import com.obredor.statbounty.commands.InfoCommand;
import com.obredor.statbounty.event.BountyHuntListener;
import com.obredor.statbounty.event.BountyHuntManager;
import com.obredor.statbounty.listeners.DeathListener;
import com.obredor.statbounty.listeners.StatisticListener;
import com.obredor.statbounty.managers.PlayerDataManager;
import com.obredor.statbounty.shop.ShopListener;
import com.obredor.statbounty.shop.ShopManager;
import com.obredor.statbounty.shop.editor.EditShopCommand;
import com.obredor.statbounty.shop.editor.ShopEditorListener;
import com.obredor.statbounty.shop.editor.ShopEditorManager;
import com.obredor.statbounty.weapons.BountyWeaponListener;
import com.obredor.statbounty.weapons.BountyWeaponManager;
import com.obredor.statbounty.weapons.BountyWeaponService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bukkit.NamespacedKey;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

public class StatBounty extends JavaPlugin {

    /**
     * The same name is used to register the objective and to look it up on every update, so both
     * methods must agree on it.
     */
    private static final String POINTS_OBJECTIVE = "bounty_points";

    /**
     * Managers are kept as fields because the timers, onDisable and the shop getter need them
     * after onEnable returns; the services built locally are only passed into constructors.
     */
    private PlayerDataManager playerDataManager;
    private ShopManager shopManager;
    private ShopEditorManager shopEditorManager;
    private AuctionHouseManager auctionHouseManager;
    private BountyBoostManager bountyBoostManager;
    private BountyHuntManager bountyHuntManager;
    private BountyWeaponManager bountyWeaponManager;

    @Override
    public void onEnable() {
        // saveDefaultConfig writes the bundled file only when none exists, and reloadConfig then
        // reads the on-disk file so the check below sees its real contents.
        saveDefaultConfig();
        reloadConfig();

        // A config whose own file has no messages or statistics section (a file that is not valid
        // YAML loads empty; the bundled defaults don't count) is treated as broken. It is renamed
        // to a timestamped backup and replaced with the bundled default. If the rename fails, the
        // bundled copy still overwrites it because saveResource is called with replace set to
        // true.
        if (!(getConfig().get("messages", null) instanceof ConfigurationSection)
                || !(getConfig().get("statistics", null) instanceof ConfigurationSection)) {
            File dataFolder = getDataFolder();
            File configFile = new File(dataFolder, "config.yml");
            if (configFile.exists()) {
                String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                File backup = new File(dataFolder, "config_broken_" + stamp + ".yml");
                if (!configFile.renameTo(backup)) {
                    getLogger().warning("Failed to back up invalid config.yml; attempting to overwrite with defaults.");
                }
            }
            saveResource("config.yml", true);
            reloadConfig();
        }

        // copyDefaults merges any keys from the bundled defaults that the file lacks, and
        // saveConfig writes them back, so the file on disk ends up listing every default key.
        getConfig().options().copyDefaults(true);
        saveConfig();

        playerDataManager = new PlayerDataManager(this);
        // One weapon service instance is built before the shop and weapon managers because both
        // receive it; the key is namespaced to this plugin.
        BountyWeaponService bountyWeaponService =
                new BountyWeaponService(
                        new NamespacedKey(this, "bounty_weapon_type")
                );
        shopManager = new ShopManager(this, playerDataManager, bountyWeaponService);
        shopEditorManager = new ShopEditorManager(this, shopManager);
        auctionHouseManager = new AuctionHouseManager(this, playerDataManager);
        bountyHuntManager = new BountyHuntManager(this, playerDataManager);
        // The boost manager takes no dependencies and is shared by StatisticListener and
        // BountyPotionListener.
        bountyBoostManager = new BountyBoostManager();
        BountyPotionService bountyPotionService = new BountyPotionService(
                new NamespacedKey(this, "bounty_potion"),
                new NamespacedKey(this, "bounty_potion_multiplier"),
                new NamespacedKey(this, "bounty_potion_duration_seconds")
        );
        bountyWeaponManager = new BountyWeaponManager(this, playerDataManager, bountyWeaponService);
        // Recipe registration needs the potion service, so it must follow that service's
        // construction.
        BountyPotionRecipes.register(this, bountyPotionService);

        // getCommand returns null when plugin.yml does not declare the command; the error is
        // logged and startup continues so the other features still load.
        PluginCommand bountyCommand = getCommand("statbounty");
        if (bountyCommand != null) {
            bountyCommand.setExecutor(new BountyCommand(
                    this,
                    playerDataManager,
                    shopManager,
                    bountyHuntManager,
                    bountyWeaponManager,
                    auctionHouseManager
            ));
        } else {
            getLogger().severe("Command 'statbounty' is missing from plugin.yml");
        }

        PluginCommand infoCommand = getCommand("info");
        if (infoCommand != null) {
            infoCommand.setExecutor(new InfoCommand(this));
        } else {
            getLogger().severe("Command 'info' is missing from plugin.yml");
        }

        // The statistic and death listeners use the same player data and weapon manager instances
        // as the bounty command, so points they change are the points the command reports.
        getServer().getPluginManager().registerEvents(
            new StatisticListener(this, playerDataManager, bountyBoostManager, bountyWeaponManager),
                this
        );
        getServer().getPluginManager().registerEvents(
            new DeathListener(playerDataManager, bountyHuntManager, bountyWeaponManager),
                this
        );
        getServer().getPluginManager().registerEvents(new BountyHuntListener(bountyHuntManager), this);
        getServer().getPluginManager().registerEvents(new ShopListener(shopManager), this);
        getServer().getPluginManager().registerEvents(new ShopEditorListener(shopEditorManager), this);
        getServer().getPluginManager().registerEvents(new AuctionHouseListener(auctionHouseManager), this);
        getServer().getPluginManager().registerEvents(
                new BountyPotionListener(bountyBoostManager, bountyPotionService),
                this
        );
                getServer().getPluginManager().registerEvents(
                        new BountyWeaponListener(this, bountyWeaponManager),
                        this
                );

        PluginCommand editShopCommand = getCommand("editshop");
        if (editShopCommand != null) {
            editShopCommand.setExecutor(new EditShopCommand(shopEditorManager));
        } else {
            getLogger().severe("Command 'editshop' is missing from plugin.yml");
        }

        // The objective is registered before the timer starts; without it every update returns
        // early and no scores appear.
        setupPointsBelowName();
        // A delay and period of 20 ticks runs the update about once per second, on the main thread
        // where scoreboard calls are made.
        getServer().getScheduler().runTaskTimer(this, this::updatePointsBelowName, 20L, 20L);
        // 6000 ticks is 300 seconds at 20 ticks per second, so the first save happens five minutes
        // after enable and repeats every five minutes off the main thread.
        getServer().getScheduler().runTaskTimerAsynchronously(this, playerDataManager::savePlayerData, 6000L, 6000L);
    }

    /**
     * An objective already on the main scoreboard is reused rather than registered again; the
     * "dummy" criterion means scores change only when code sets them, and the display slot is
     * applied in both cases.
     */
    private void setupPointsBelowName() {
        ScoreboardManager manager = getServer().getScoreboardManager();
        if (manager == null) {
            return;
        }
        Scoreboard board = manager.getMainScoreboard();
        Objective objective = board.getObjective(POINTS_OBJECTIVE);
        if (objective == null) {
            objective = board.registerNewObjective(POINTS_OBJECTIVE, "dummy", "Points");
        }
        objective.setDisplaySlot(DisplaySlot.BELOW_NAME);
    }

    /**
     * Does nothing if the scoreboard manager, player data or objective is unavailable; otherwise
     * each online player's stored points become their score.
     */
    private void updatePointsBelowName() {
        ScoreboardManager manager = getServer().getScoreboardManager();
        if (manager == null || playerDataManager == null) {
            return;
        }
        Scoreboard board = manager.getMainScoreboard();
        Objective objective = board.getObjective(POINTS_OBJECTIVE);
        if (objective == null) {
            return;
        }
        // Scores are keyed by player name while points are read by UUID.
        getServer().getOnlinePlayers().forEach(p ->
                objective.getScore(p.getName()).setScore(playerDataManager.getPoints(p.getUniqueId()))
        );
    }

    /**
     * Saves synchronously on shutdown; the null check covers an enable that failed before the
     * manager was created.
     */
    @Override
    public void onDisable() {
        if (playerDataManager != null) {
            playerDataManager.savePlayerData();
        }
    }

    public ShopManager getShopManager() {
        return shopManager;
    }
}
