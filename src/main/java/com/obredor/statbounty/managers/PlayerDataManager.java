/*
 * Keeps each player's point balance and per-key purchase counts in memory and mirrors them to
 * playerdata.yml in the plugin's data folder. The constructor loads the file, the getters and
 * mutators then touch only the in-memory maps, and nothing reaches disk until savePlayer writes
 * one player or savePlayerData rewrites them all. Each player is stored under players.<uuid> with
 * points, an optional purchases section and, when the server knows them, a name. If the file
 * cannot be created on the first load, dataConfig stays null, and both saves and getPlayerName
 * return without effect.
 */
package com.obredor.statbounty.managers;

import com.obredor.statbounty.StatBounty;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class PlayerDataManager {
    
    private final StatBounty plugin;
    private final File dataFile;
    /**
     * The loaded YAML tree. Saves edit it and then write it whole, so it also holds values written
     * earlier for players not touched since.
     */
    private FileConfiguration dataConfig;
    private final Map<UUID, Integer> playerPoints = new HashMap<>();
    /**
     * A player gets an entry only once a purchase count exists for them.
     */
    private final Map<UUID, Map<String, Integer>> purchaseCounts = new HashMap<>();
    
    public PlayerDataManager(StatBounty plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "playerdata.yml");
        loadPlayerData();
    }
    
    public void loadPlayerData() {
        if (!dataFile.exists()) {
            try {
                dataFile.getParentFile().mkdirs();
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Failed to create playerdata.yml: " + e.getMessage());
                // Returning here leaves the maps and dataConfig as they were, so earlier in-memory
                // data survives a failed reload.
                return;
            }
        }
        
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        
        // Load player points
        playerPoints.clear();
        // The maps are cleared only after the file is read, so a reload replaces memory with what
        // is on disk and drops unsaved changes.
        purchaseCounts.clear();

        if (dataConfig.contains("players")) {
            for (String uuidString : dataConfig.getConfigurationSection("players").getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(uuidString);
                    int points = dataConfig.getInt("players." + uuidString + ".points");
                    playerPoints.put(uuid, points);

                    Map<String, Integer> counts = new HashMap<>();
                    if (dataConfig.isConfigurationSection("players." + uuidString + ".purchases")) {
                        ConfigurationSection purchases = dataConfig.getConfigurationSection("players." + uuidString + ".purchases");
                        if (purchases != null) {
                            for (String key : purchases.getKeys(false)) {
                                // Stored counts are clamped to zero or more, and a player whose
                                // section holds no purchases gets no purchaseCounts entry.
                                counts.put(key, Math.max(0, purchases.getInt(key, 0)));
                            }
                        }
                    }
                    if (!counts.isEmpty()) {
                        purchaseCounts.put(uuid, counts);
                    }
                } catch (IllegalArgumentException e) {
                    // An entry whose key is not a UUID is skipped with a warning, and the rest
                    // still load.
                    plugin.getLogger().warning("Invalid UUID in playerdata.yml: " + uuidString);
                }
            }
        }
    }
    
    public void savePlayerData() {
        if (dataConfig == null) return;
        
        // Save all player points
        dataConfig.set("players", null); // Clear old data
        
        // The players section was just cleared, so only players in playerPoints are written, and
        // purchase counts without a points entry drop out of the file.
        for (Map.Entry<UUID, Integer> entry : playerPoints.entrySet()) {
            String uuidString = entry.getKey().toString();
            int points = entry.getValue();
            
            dataConfig.set("players." + uuidString + ".points", points);

            Map<String, Integer> counts = purchaseCounts.get(entry.getKey());
            if (counts != null && !counts.isEmpty()) {
                dataConfig.set("players." + uuidString + ".purchases", null);
                for (Map.Entry<String, Integer> c : counts.entrySet()) {
                    dataConfig.set("players." + uuidString + ".purchases." + c.getKey(), Math.max(0, c.getValue()));
                }
            }
            
            // Also save player name for reference
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(entry.getKey());
            // Names are stored only for players the server knows, and getPlayerName reads them
            // back first.
            if (offlinePlayer.hasPlayedBefore() || offlinePlayer.isOnline()) {
                dataConfig.set("players." + uuidString + ".name", offlinePlayer.getName());
            }
        }
        
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save playerdata.yml: " + e.getMessage());
        }
    }

    public int getPurchaseCount(UUID playerUUID, String key) {
        if (playerUUID == null || key == null) return 0;
        Map<String, Integer> counts = purchaseCounts.get(playerUUID);
        if (counts == null) return 0;
        return Math.max(0, counts.getOrDefault(key, 0));
    }

    public int incrementPurchaseCount(UUID playerUUID, String key, int delta) {
        if (playerUUID == null || key == null) return 0;
        // A zero or negative delta changes nothing and returns the current count, so counts only
        // grow through this method.
        if (delta <= 0) return getPurchaseCount(playerUUID, key);
        // Saving writes only players with a points entry, so one is made for a first purchase.
        playerPoints.putIfAbsent(playerUUID, 0);
        Map<String, Integer> counts = purchaseCounts.computeIfAbsent(playerUUID, k -> new HashMap<>());
        int next = Math.max(0, counts.getOrDefault(key, 0) + delta);
        counts.put(key, next);
        return next;
    }
    
    public int getPoints(UUID playerUUID) {
        return playerPoints.getOrDefault(playerUUID, 0);
    }
    
    /**
     * The delta may be negative and the balance is clamped at 0, so 5 plus -8 stores and returns
     * 0.
     */
    public int addPoints(UUID playerUUID, int points) {
        int currentPoints = getPoints(playerUUID);
        int newPoints = Math.max(0, currentPoints + points);
        playerPoints.put(playerUUID, newPoints);
        return newPoints;
    }

    /**
     * Unlike addPoints, this refuses to overdraw: with 5 points, removing 8 returns -1 and changes
     * nothing, while removing 3 stores and returns 2. A zero or negative amount returns the
     * balance unchanged.
     */
    public int removePoints(UUID playerUUID, int points) {
        int currentPoints = getPoints(playerUUID);
        if (points <= 0) return currentPoints;
        if (currentPoints < points) return -1;
        int newPoints = currentPoints - points;
        playerPoints.put(playerUUID, newPoints);
        return newPoints;
    }

    public void setPoints(UUID playerUUID, int points) {
        playerPoints.put(playerUUID, Math.max(0, points));
    }
    
    /**
     * Entries are sorted from highest points down, and the first limit of them go into a
     * LinkedHashMap so iteration follows rank, with ties in no set order. A negative limit makes
     * Stream.limit throw IllegalArgumentException.
     */
    public Map<UUID, Integer> getTopPlayers(int limit) {
        return playerPoints.entrySet().stream()
            .sorted(Map.Entry.<UUID, Integer>comparingByValue().reversed())
            .limit(limit)
            .collect(Collectors.toMap(
                Map.Entry::getKey,
                Map.Entry::getValue,
                (e1, e2) -> e1,
                LinkedHashMap::new
            ));
    }
    
    /**
     * Prefers the name last written to dataConfig, which reflects the latest save or load rather
     * than live memory, then falls back to the server's record. Null means neither knows the
     * player.
     */
    public String getPlayerName(UUID playerUUID) {
        if (dataConfig == null) return null;
        String name = dataConfig.getString("players." + playerUUID + ".name");
        if (name != null) return name;
        
        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(playerUUID);
        if (offlinePlayer.hasPlayedBefore() || offlinePlayer.isOnline()) {
            return offlinePlayer.getName();
        }
        return null;
    }
    
    public void savePlayer(UUID playerUUID) {
        if (dataConfig == null) return;
        
        if (playerPoints.containsKey(playerUUID)) {
            int points = playerPoints.get(playerUUID);
            dataConfig.set("players." + playerUUID + ".points", points);

            Map<String, Integer> counts = purchaseCounts.get(playerUUID);
            if (counts != null && !counts.isEmpty()) {
                // Clearing purchases first drops keys no longer in memory, while an empty or
                // absent map leaves any purchases already stored.
                dataConfig.set("players." + playerUUID + ".purchases", null);
                for (Map.Entry<String, Integer> c : counts.entrySet()) {
                    dataConfig.set("players." + playerUUID + ".purchases." + c.getKey(), Math.max(0, c.getValue()));
                }
            }
            
            // Save name for reference
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(playerUUID);
            if (offlinePlayer.hasPlayedBefore() || offlinePlayer.isOnline()) {
                dataConfig.set("players." + playerUUID + ".name", offlinePlayer.getName());
            }
            
            try {
                // The whole dataConfig is written, so other players' values already in it are
                // saved again, but none of their newer in-memory changes.
                dataConfig.save(dataFile);
            } catch (IOException e) {
                plugin.getLogger().severe("Failed to save player data for " + playerUUID + ": " + e.getMessage());
            }
        }
    }
    
    public int resetAllPoints() {
        int count = playerPoints.size();
        
        // Only values change, not keys, so put during keySet iteration raises no
        // ConcurrentModificationException. Purchase counts are kept, and the returned count
        // includes players who already had 0.
        for (UUID uuid : playerPoints.keySet()) {
            playerPoints.put(uuid, 0);
        }
        
        savePlayerData();
        return count;
    }
}
