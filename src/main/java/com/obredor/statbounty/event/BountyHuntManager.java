/*
 * Runs a timed bounty hunt in which one randomly chosen online player is the target. Control flows
 * from schedule, which delays a start, to start, whose one-second countdown calls beginHunt;
 * beginHunt picks the target, then arms a repeating location broadcast and a one-shot survival
 * ending. A hunt ends through handleHuntedDeath, handleHuntedDisconnect, endBySurvival or an admin
 * stop. Each of these paths reaches cleanup, which clears huntedId and countdownRunning and
 * cancels the three hunt tasks. Points are read, changed and saved through the PlayerDataManager,
 * and the player hunted last is skipped when the next target is picked.
 */
package com.obredor.statbounty.event;

import com.obredor.statbounty.StatBounty;
import com.obredor.statbounty.managers.PlayerDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

public class BountyHuntManager {

    private final StatBounty plugin;
    private final PlayerDataManager playerDataManager;
    private final Random random = new Random();

    /**
     * Durations are in seconds and are multiplied by 20 where the scheduler needs ticks, so the
     * hunt lasts 24000 ticks.
     */
    private static final int COUNTDOWN_SECONDS = 60;
    private static final int HUNT_DURATION_SECONDS = 20 * 60;
    private static final int LOCATION_BROADCAST_SECONDS = 30;
    private static final int SURVIVOR_INVINCIBILITY_SECONDS = 5 * 60;

    /**
     * Together with huntedId this gives the phase: countdown running, hunt active when huntedId is
     * set, or idle when both are cleared.
     */
    private boolean countdownRunning = false;
    private UUID huntedId = null;

    private BukkitTask countdownTask;
    private BukkitTask locationTask;
    private BukkitTask endTask;

    /**
     * Pending delayed start from schedule; cleanup leaves it alone, so only stop, start and
     * schedule cancel it.
     */
    private BukkitTask scheduledStartTask;

    public BountyHuntManager(StatBounty plugin, PlayerDataManager playerDataManager) {
        this.plugin = plugin;
        this.playerDataManager = playerDataManager;
    }

    /**
     * Set by endNow when a hunt finishes so pickRandomEligible skips that player next time; an
     * admin stop does not set it.
     */
    private UUID lastHuntedId = null;

    public boolean isCountdownRunning() {
        return countdownRunning;
    }

    public boolean isHuntActive() {
        return huntedId != null;
    }

    public boolean isHunted(UUID playerId) {
        return huntedId != null && huntedId.equals(playerId);
    }

    /**
     * Always returns true, and refusals are reported only to the starter.
     */
    public boolean start(CommandSender starter) {
        if (countdownRunning || huntedId != null) {
            starter.sendMessage(ChatColor.RED + "A bounty hunt is already running.");
            return true;
        }

        // A manual start replaces any pending scheduled start, so the hunt cannot begin twice.
        if (scheduledStartTask != null) {
            scheduledStartTask.cancel();
            scheduledStartTask = null;
        }

        if (Bukkit.getOnlinePlayers().isEmpty()) {
            starter.sendMessage(ChatColor.RED + "No players are online.");
            return true;
        }

        countdownRunning = true;
        broadcastChat(ChatColor.GOLD + "Bounty Hunt" + ChatColor.YELLOW + " starting in " + ChatColor.GOLD + COUNTDOWN_SECONDS + "s" + ChatColor.YELLOW + "...");
        broadcastTitle(ChatColor.GOLD + "Bounty Hunt", ChatColor.YELLOW + "Starting in " + COUNTDOWN_SECONDS + "s", 10, 40, 10);

        // The timer first fires after 20 ticks and then every 20 ticks, so secondsLeft counts 59,
        // 58 and onward down to 0 on the sixtieth run.
        countdownTask = plugin.getServer().getScheduler().runTaskTimer(plugin, new Runnable() {
            int secondsLeft = COUNTDOWN_SECONDS;

            @Override
            public void run() {
                secondsLeft--;

                // Announces at 30, 15 and 10 seconds and at each of the last five; those last
                // titles stay 20 ticks, one second, instead of 40.
                if (secondsLeft == 30 || secondsLeft == 15 || secondsLeft == 10 || (secondsLeft <= 5 && secondsLeft >= 1)) {
                    broadcastChat(ChatColor.YELLOW + "Bounty Hunt starts in " + ChatColor.GOLD + secondsLeft + ChatColor.YELLOW + "s!");
                    int stay = (secondsLeft <= 5) ? 20 : 40;
                    broadcastTitle(ChatColor.GOLD + "Bounty Hunt", ChatColor.YELLOW + "Starting in " + secondsLeft + "s", 0, stay, 0);
                    broadcastSound(Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.2f);
                }

                if (secondsLeft <= 0) {
                    // The flag is cleared and the timer cancelled before beginHunt, so this timer
                    // cannot start the hunt a second time.
                    countdownRunning = false;
                    if (countdownTask != null) {
                        countdownTask.cancel();
                        countdownTask = null;
                    }
                    beginHunt();
                }
            }
        }, 20L, 20L);

        return true;
    }

    public boolean stop(CommandSender sender) {
        // Only a fully idle state is refused; a pending schedule alone is enough to proceed.
        if (!countdownRunning && huntedId == null && scheduledStartTask == null) {
            sender.sendMessage(ChatColor.RED + "No bounty hunt is running or scheduled.");
            return true;
        }

        // Glowing is removed before cleanup because cleanup clears huntedId, after which
        // getHuntedOnline would return null.
        Player hunted = getHuntedOnline();
        if (hunted != null) {
            hunted.removePotionEffect(PotionEffectType.GLOWING);
        }
        cleanup();
        if (scheduledStartTask != null) {
            scheduledStartTask.cancel();
            scheduledStartTask = null;
        }
        broadcastChat(ChatColor.GOLD + "Bounty Hunt" + ChatColor.YELLOW + " was stopped by an admin.");
        return true;
    }

    public boolean schedule(CommandSender sender, long delayTicks) {
        if (delayTicks <= 0) {
            sender.sendMessage(ChatColor.RED + "Invalid schedule delay.");
            return true;
        }

        if (countdownRunning || huntedId != null) {
            sender.sendMessage(ChatColor.RED + "A bounty hunt is already running.");
            return true;
        }

        if (scheduledStartTask != null) {
            scheduledStartTask.cancel();
            scheduledStartTask = null;
        }

        // The task clears its own reference first, otherwise start would see it as pending and
        // cancel the task that is calling it; messages from start then go to the console.
        scheduledStartTask = plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            scheduledStartTask = null;
            start(Bukkit.getConsoleSender());
        }, delayTicks);

        // Integer division truncates, so a delay of 30 ticks is announced as 1s and 10 ticks as
        // 0s.
        long seconds = delayTicks / 20L;
        broadcastChat(ChatColor.GOLD + "Bounty Hunt" + ChatColor.YELLOW + " scheduled to start in " + ChatColor.GOLD + seconds + "s" + ChatColor.YELLOW + ".");
        return true;
    }

    private void beginHunt() {
        Player hunted = pickRandomEligible();
        // When no player qualifies, cleanup returns the manager to idle without setting
        // lastHuntedId.
        if (hunted == null) {
            broadcastChat(ChatColor.RED + "No eligible online player to hunt. Event cancelled.");
            cleanup();
            return;
        }

        huntedId = hunted.getUniqueId();

        // Glowing lasts HUNT_DURATION_SECONDS * 20 ticks, the same as endTask, with amplifier 0,
        // no ambient flag, hidden particles and a visible icon.
        hunted.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, HUNT_DURATION_SECONDS * 20, 0, false, false, true));

        broadcastChat(ChatColor.GOLD + "Bounty Hunt started!" + ChatColor.YELLOW + " The hunted is " + ChatColor.RED + hunted.getName() + ChatColor.YELLOW + ".");
        broadcastLocation(hunted);

        // Every 600 ticks the location is repeated; a run in which the hunted is offline is
        // skipped instead of ending the hunt.
        locationTask = plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            Player huntedPlayer = getHuntedOnline();
            if (huntedPlayer == null) {
                return;
            }
            broadcastLocation(huntedPlayer);
        }, LOCATION_BROADCAST_SECONDS * 20L, LOCATION_BROADCAST_SECONDS * 20L);

        endTask = plugin.getServer().getScheduler().runTaskLater(plugin, this::endBySurvival, HUNT_DURATION_SECONDS * 20L);
    }

    private Player pickRandomEligible() {
        List<Player> eligible = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.isDead()) {
                continue;
            }
            // With only the last hunted player online, or only them alive, the list ends up empty
            // and the hunt is cancelled.
            if (lastHuntedId != null && lastHuntedId.equals(p.getUniqueId())) {
                continue;
            }
            eligible.add(p);
        }
        if (eligible.isEmpty()) {
            return null;
        }
        return eligible.get(random.nextInt(eligible.size()));
    }

    /**
     * Returns false, changing nothing, when the victim is not the hunted; true means the hunt was
     * ended.
     */
    public boolean handleHuntedDeath(Player victim, Player killer) {
        if (!isHunted(victim.getUniqueId())) {
            return false;
        }

        // Points are read before being zeroed, so the reward is based on the victim's full
        // balance.
        int victimPoints = playerDataManager.getPoints(victim.getUniqueId());
        playerDataManager.setPoints(victim.getUniqueId(), 0);
        playerDataManager.savePlayer(victim.getUniqueId());

        // A null killer or a self-kill pays no reward, though the victim still loses all points.
        if (killer != null && !killer.getUniqueId().equals(victim.getUniqueId())) {
            // The reward is 150% rounded down: 7 points give 7 + floor(3.5) = 10.
            int reward = victimPoints + (int) Math.floor(victimPoints * 0.50);
            int killerNew = playerDataManager.addPoints(killer.getUniqueId(), reward);
            playerDataManager.savePlayer(killer.getUniqueId());

            broadcastChat(ChatColor.GOLD + "Bounty Hunt ended! "
                    + ChatColor.YELLOW + killer.getName() + " killed "
                    + ChatColor.RED + victim.getName() + ChatColor.YELLOW + ".");
            killer.sendMessage(ChatColor.GREEN + "You claimed the bounty and gained " + ChatColor.GOLD + reward + ChatColor.GREEN + " points. Total: " + ChatColor.GOLD + killerNew + ChatColor.GREEN + ".");
        } else {
            broadcastChat(ChatColor.GOLD + "Bounty Hunt ended! "
                    + ChatColor.RED + victim.getName() + ChatColor.YELLOW + " died.");
        }

        endNow();
        return true;
    }

    public void handleHuntedDisconnect(Player player) {
        if (!isHunted(player.getUniqueId())) {
            return;
        }

        int victimPoints = playerDataManager.getPoints(player.getUniqueId());
        // A zero or negative balance is left unchanged and not saved.
        if (victimPoints > 0) {
            playerDataManager.setPoints(player.getUniqueId(), 0);
            playerDataManager.savePlayer(player.getUniqueId());
        }

        broadcastChat(ChatColor.GOLD + "Bounty Hunt ended! "
                + ChatColor.RED + player.getName() + ChatColor.YELLOW + " disconnected and lost their bounty points.");
        endNow();
    }

    private void endBySurvival() {
        Player hunted = getHuntedOnline();
        // If the hunted is offline when the timer fires, the hunt ends with no bonus.
        if (hunted == null) {
            broadcastChat(ChatColor.GOLD + "Bounty Hunt ended! "
                    + ChatColor.YELLOW + "The hunted is no longer online.");
            endNow();
            return;
        }

        int points = playerDataManager.getPoints(hunted.getUniqueId());
        // The bonus equals the current balance, matching the broadcast's doubled points: 40 points
        // earn a bonus of 40.
        int bonus = points;
        int newTotal = playerDataManager.addPoints(hunted.getUniqueId(), bonus);
        playerDataManager.savePlayer(hunted.getUniqueId());

        // Resistance with amplifier 255 lasts 300 seconds, 6000 ticks, matching the 5 minutes told
        // to the player.
        hunted.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, SURVIVOR_INVINCIBILITY_SECONDS * 20, 255, false, false, true));

        broadcastChat(ChatColor.GOLD + "Bounty Hunt ended! "
            + ChatColor.RED + hunted.getName() + ChatColor.YELLOW + " survived and doubled their points ("
            + ChatColor.GOLD + "200%" + ChatColor.YELLOW + " total)."
        );

        hunted.sendMessage(ChatColor.GREEN + "Survivor bonus: +" + ChatColor.GOLD + bonus + ChatColor.GREEN + " points. Total: " + ChatColor.GOLD + newTotal + ChatColor.GREEN + ".");
        hunted.sendMessage(ChatColor.GREEN + "You are invincible for " + ChatColor.GOLD + "5 minutes" + ChatColor.GREEN + ".");

        endNow();
    }

    /**
     * lastHuntedId is copied and Glowing removed before cleanup, since both depend on huntedId,
     * which cleanup sets to null.
     */
    private void endNow() {
        if (huntedId != null) {
            lastHuntedId = huntedId;
        }
        Player hunted = getHuntedOnline();
        if (hunted != null) {
            hunted.removePotionEffect(PotionEffectType.GLOWING);
        }
        cleanup();
    }

    /**
     * Bukkit.getPlayer returns null for an offline player, so callers treat null as not online or
     * no hunt.
     */
    private Player getHuntedOnline() {
        if (huntedId == null) {
            return null;
        }
        return Bukkit.getPlayer(huntedId);
    }

    /**
     * Leaves scheduledStartTask and lastHuntedId untouched; calling it again is harmless because
     * each task field is null-checked.
     */
    private void cleanup() {
        huntedId = null;
        countdownRunning = false;

        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        if (locationTask != null) {
            locationTask.cancel();
            locationTask = null;
        }
        if (endTask != null) {
            endTask.cancel();
            endTask = null;
        }
    }

    private void broadcastChat(String message) {
        Bukkit.broadcastMessage(message);
    }

    @SuppressWarnings("deprecation")
    private void broadcastTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.sendTitle(title, subtitle, fadeIn, stay, fadeOut);
        }
    }

    private void broadcastSound(Sound sound, float volume, float pitch) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.playSound(p.getLocation(), sound, volume, pitch);
        }
    }

    private void broadcastLocation(Player hunted) {
        Location loc = hunted.getLocation();
        World w = hunted.getWorld();
        String dim;
        // Standard environments get fixed labels, and any other falls back to the world's name.
        switch (w.getEnvironment()) {
            case NORMAL:
                dim = "Overworld";
                break;
            case NETHER:
                dim = "Nether";
                break;
            case THE_END:
                dim = "The End";
                break;
            default:
                dim = w.getName();
                break;
        }

        // The title shows the name and block coordinates for 60 ticks with no fades, and the same
        // text goes to chat.
        broadcastTitle(
            ChatColor.RED + hunted.getName(),
            ChatColor.YELLOW + "[" + dim + "] " + ChatColor.WHITE + "X=" + loc.getBlockX() + " Y=" + loc.getBlockY() + " Z=" + loc.getBlockZ(),
            0,
            60,
            0
        );
        broadcastSound(Sound.ENTITY_ENDER_DRAGON_GROWL, 1.0f, 1.0f);

        broadcastChat(ChatColor.YELLOW + "Hunted location: " + ChatColor.RED + hunted.getName()
                + ChatColor.GRAY + " [" + ChatColor.GOLD + dim + ChatColor.GRAY + "] "
            + ChatColor.WHITE + "X=" + loc.getBlockX() + " Y=" + loc.getBlockY() + " Z=" + loc.getBlockZ());
    }
}
