/*
 * Checks the bounty hunt through console commands and passing ticks: the 60-second countdown, the
 * hunted player's glow and periodic location line, and how a hunt ends through a kill, survival,
 * death, quit or an admin stop, plus how schedule times are parsed. startHunt sends the start
 * command and passes the 1200 ticks of countdown, which is 60 seconds at 20 ticks per second, so
 * the hunt is live when it returns. glow returns null when the player has no glowing effect.
 */
package com.obredor.statbounty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** The bounty hunt, started now or scheduled, and how it ends. */
class BountyHuntTest extends PluginTestBase {

    /**
     * The exact reply to every rejected schedule time, shared by all the bad cases in the schedule
     * test.
     */
    static final String INVALID_TIME = "Invalid time format. Examples: 20m, 4h, 1d, 90s";

    void startHunt() {
        run(console, "statbounty event start");
        ticks(1200);
    }

    PotionEffect glow(Player player) {
        return player.getPotionEffect(PotionEffectType.GLOWING);
    }

    /**
     * Alice, with 7 points, is the only player and so becomes the hunted; at tick 1199 she doesn't
     * glow yet and gets the one-second warning, and tick 1200 starts the hunt with a glow at
     * amplifier 0 and a first location line.
     */
    @Test
    void huntCountsDownThenTheHuntedGlowsIsLocatedEvery30sAndTheirKillerGetsHalfAgain() {
        Player alice = join("Alice");
        setPoints(alice, 7);
        assertEquals(List.of("Bounty Hunt starting in 60s..."), run(console, "statbounty event start"));
        assertEquals(List.of("Bounty Hunt Starting in 60s"), strip(alice.getTitles()));
        ticks(1199);
        assertNull(glow(alice));
        assertEquals("Bounty Hunt starts in 1s!", last(alice));
        assertEquals(List.of("Bounty Hunt started! The hunted is Alice.", "Hunted location: Alice [Overworld] X=0 Y=64 Z=0"),
                during(alice, () -> ticks(1)));
        assertEquals(0, glow(alice).getAmplifier());

        Player bob = join("Bob");
        // Bob gets nothing for 599 ticks and then a location line on tick 600, 30 seconds after
        // the one sent at the start.
        assertEquals(List.of(), during(bob, () -> ticks(599)));
        assertEquals(List.of("Hunted location: Alice [Overworld] X=0 Y=64 Z=0"), during(bob, () -> ticks(1)));
        // Killing Alice pays Bob her 7 points plus half again; 10.5 becomes 10, so the fraction is
        // dropped, and Alice falls to 0.
        assertEquals(List.of("Bounty Hunt ended! Bob killed Alice.", "You claimed the bounty and gained 10 points. Total: 10."),
                during(bob, () -> alice.damage(20, bob)));
        assertEquals(0, points(alice));
        // saved reads playerdata.yml, so the reward is written as soon as it is paid.
        assertEquals(10, saved(bob));
        assertNull(glow(alice));
        // Once the kill ends the hunt, the 30-second location lines stop.
        assertEquals(List.of(), during(bob, () -> ticks(600)));
    }

    /**
     * After startHunt, 23999 more ticks leave Alice at 40; the next tick completes 24000 ticks (20
     * minutes) and ends the hunt. The location line due on that tick comes before the end
     * messages, 40 is doubled to 80, and Resistance is given at amplifier 255 for 6000 ticks,
     * which is 5 minutes.
     */
    @Test
    void survivingTwentyMinutesDoublesPointsAndGivesFiveMinutesOfResistance() {
        Player alice = join("Alice");
        setPoints(alice, 40);
        startHunt();
        ticks(23999);
        assertEquals(40, points(alice));
        assertEquals(List.of("Hunted location: Alice [Overworld] X=0 Y=64 Z=0",
                "Bounty Hunt ended! Alice survived and doubled their points (200% total).",
                "Survivor bonus: +40 points. Total: 80.", "You are invincible for 5 minutes."), during(alice, () -> ticks(1)));
        assertEquals(80, saved(alice));
        assertNull(glow(alice));
        PotionEffect resistance = alice.getPotionEffect(PotionEffectType.RESISTANCE);
        assertEquals(255, resistance.getAmplifier());
        assertEquals(6000, resistance.getDuration());
    }

    /**
     * Alice loses all 9 points when she dies during the hunt, and the death ends it at once.
     */
    @Test
    void deathOrQuitCostsTheHuntedEverythingAndTheLastHuntedIsNotPickedAgain() {
        Player alice = join("Alice");
        setPoints(alice, 9);
        startHunt();
        assertEquals(List.of("Bounty Hunt ended! Alice died."), during(alice, () -> alice.setHealth(0)));
        assertEquals(0, saved(alice));
        alice.respawn();

        // Alice is the only online player and was the last hunted, so the hunt is cancelled when
        // the countdown ends.
        startHunt();
        assertEquals("No eligible online player to hunt. Event cancelled.", last(alice));
        assertNull(glow(alice));

        Player bob = join("Bob");
        setPoints(bob, 6);
        // With Bob online he is picked, and his quitting costs him everything and removes his
        // glow.
        startHunt();
        assertNotNull(glow(bob));
        assertNull(glow(alice));
        server.quit(bob);
        assertEquals(0, saved(bob));
        assertNull(glow(bob));
    }

    /**
     * Each amount needs a unit of s, m, h or d after it, units ignore case, and pairs add up:
     * 1h30m is 3600 + 1800 = 5400 seconds.
     */
    @Test
    void scheduleReadsUnitPairsAndRefusesBareNumbersLeadingUnitsZeroAndNonAdmins() {
        Map<String, String> seconds = Map.of("20m", "1200", "4h", "14400", "1d", "86400", "1h30m", "5400", "2M10S", "130");
        seconds.forEach((time, secs) -> assertEquals(List.of("Bounty Hunt scheduled to start in " + secs + "s."),
                run(console, "statbounty schedule " + time), time));
        // Refused: a bare number, a unit before its number, a trailing number with no unit, an
        // unknown unit, a zero total and an amount too large to read.
        for (String bad : List.of("90", "m5", "h1m", "0s", "1h30", "1h5x", "99999999999999999999s")) {
            assertEquals(List.of(INVALID_TIME), run(console, "statbounty schedule " + bad), bad);
        }
        assertEquals(List.of("Usage: /statbounty schedule <time>"), run(console, "statbounty schedule"));
        assertEquals(List.of("You don't have permission to do that."), run(join("Alice"), "statbounty schedule 20m"));
    }

    @Test
    void scheduledHuntStartsOnTimeAndStopCancelsCountdownsAndPendingStarts() {
        // With nobody online, a start is refused at once rather than counting down.
        assertEquals(List.of("No players are online."), run(console, "statbounty event start"));
        Player alice = join("Alice");
        run(console, "statbounty schedule 1s");
        assertEquals(List.of(), during(alice, () -> ticks(19)));
        // Schedule 1s fires after 20 ticks and begins the usual 60-second countdown, during which
        // both start and schedule are refused.
        assertEquals(List.of("Bounty Hunt starting in 60s..."), during(alice, () -> ticks(1)));
        assertEquals(List.of("A bounty hunt is already running."), run(console, "statbounty event start"));
        assertEquals(List.of("A bounty hunt is already running."), run(console, "statbounty schedule 5m"));
        assertEquals(List.of("Bounty Hunt was stopped by an admin."), run(console, "statbounty event stop"));
        // A stop during the countdown means no hunt begins when the countdown would have ended.
        ticks(1200);
        assertNull(glow(alice));

        // A pending schedule is cancelled too: nothing arrives over the 1200-tick delay plus a
        // countdown, and a second stop finds nothing to stop.
        run(console, "statbounty schedule 1m");
        run(console, "statbounty event stop");
        assertEquals(List.of(), during(alice, () -> ticks(1200 + 1200)));
        assertEquals(List.of("No bounty hunt is running or scheduled."), run(console, "statbounty event stop"));

        startHunt();
        assertNotNull(glow(alice));
        // Stopping a live hunt takes the glow off the hunted.
        run(console, "statbounty event stop");
        assertNull(glow(alice));
        assertEquals(List.of("Usage: /statbounty event <start|stop>"), run(console, "statbounty event pause"));
        assertEquals(List.of("You don't have permission to do that."), run(alice, "statbounty event start"));
    }
}
