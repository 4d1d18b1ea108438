/*
 * Ends a bounty hunt when its hunted player leaves the server, killing that player first if they
 * are still alive.
 */
package com.obredor.statbounty.event;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class BountyHuntListener implements Listener {

    private final BountyHuntManager bountyHuntManager;

    public BountyHuntListener(BountyHuntManager bountyHuntManager) {
        this.bountyHuntManager = bountyHuntManager;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        if (bountyHuntManager.isHunted(event.getPlayer().getUniqueId())) {
            try {
                // The kill is attempted only for a living hunted player, and any failure is
                // swallowed so the disconnect handling below still runs.
                if (!event.getPlayer().isDead() && event.getPlayer().getHealth() > 0.0) {
                    event.getPlayer().setHealth(0.0);
                }
            } catch (Throwable ignored) {}
        }
        bountyHuntManager.handleHuntedDisconnect(event.getPlayer());
    }
}
