/*
 * Settles a player's points when they die. A hunt manager may claim the death first. Otherwise a
 * player killer takes all of the victim's points, and any other death costs half. Points change
 * through the data manager, and each affected player is saved to disk at once and told the result
 * in chat.
 */
package com.obredor.statbounty.listeners;

import com.obredor.statbounty.event.BountyHuntManager;
import com.obredor.statbounty.managers.PlayerDataManager;
import com.obredor.statbounty.weapons.BountyWeaponManager;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class DeathListener implements Listener {
    private final PlayerDataManager playerDataManager;
    private final BountyHuntManager bountyHuntManager;
    private final BountyWeaponManager bountyWeaponManager;

    public DeathListener(PlayerDataManager playerDataManager, BountyHuntManager bountyHuntManager, BountyWeaponManager bountyWeaponManager) {
        this.playerDataManager = playerDataManager;
        this.bountyHuntManager = bountyHuntManager;
        this.bountyWeaponManager = bountyWeaponManager;
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();

        // A true result means the hunt manager has dealt with this death, so no points move here.
        // With no hunt manager, every death goes on to the normal rules.
        if (bountyHuntManager != null && bountyHuntManager.handleHuntedDeath(victim, killer)) {
            return;
        }
        
        int victimPoints = playerDataManager.getPoints(victim.getUniqueId());
        // A victim with no points loses nothing, gets no message and is not saved.
        if (victimPoints <= 0) return;
        
        // The UUID check sends a kill credited to the victims themselves down the non-PvP branch.
        // Example: victim 10 and killer 5 end as victim 0 and killer 15.
        if (killer != null && !killer.getUniqueId().equals(victim.getUniqueId())) {
            // Transfer points: killer takes victim's points
            // First, clear victim's points
            playerDataManager.setPoints(victim.getUniqueId(), 0);
            
            // Add points to killer
            int killerNew = playerDataManager.addPoints(killer.getUniqueId(), victimPoints);

            // An active sword double-kill adds the victim's points a second time, then clears the
            // flag so it covers one kill. The killer above ends on 25, while both messages still
            // name 10 points.
            if (bountyWeaponManager != null && bountyWeaponManager.isSwordDoubleKillActive(killer)) {
                killerNew = playerDataManager.addPoints(killer.getUniqueId(), victimPoints);
                bountyWeaponManager.clearSwordDoubleKill(killer);
            }
            
            // Send messages
            victim.sendMessage(ChatColor.RED + "You died to " + ChatColor.YELLOW + killer.getName() + 
                              ChatColor.RED + " and lost " + ChatColor.GOLD + victimPoints + 
                              ChatColor.RED + " points.");
            
            killer.sendMessage(ChatColor.GREEN + "You killed " + ChatColor.YELLOW + victim.getName() + 
                              ChatColor.GREEN + " and stole " + ChatColor.GOLD + victimPoints + 
                              ChatColor.GREEN + " points. Total: " + ChatColor.GOLD + killerNew + 
                              ChatColor.GREEN + ".");
            
            // Save both players immediately
            playerDataManager.savePlayer(victim.getUniqueId());
            playerDataManager.savePlayer(killer.getUniqueId());
        } else {
            // Non-PvP death: lose half points
            int lost = victimPoints / 2;
            // Integer division rounds the loss down: 7 points lose 3 and keep 4. A single point
            // loses nothing, so the death ends here with no message or save.
            if (lost <= 0) return;
            
            int newPoints = victimPoints - lost;
            playerDataManager.setPoints(victim.getUniqueId(), newPoints);
            
            victim.sendMessage(ChatColor.RED + "You died and lost " + ChatColor.GOLD + lost + 
                              ChatColor.RED + " points. Remaining: " + ChatColor.GOLD + newPoints + 
                              ChatColor.RED + ".");
            
            // Save player immediately
            playerDataManager.savePlayer(victim.getUniqueId());
        }
    }
}
