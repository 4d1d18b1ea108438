// Stand-in for the Bukkit API (stubs/): only what StatBounty calls, written from those calls.
package org.bukkit.event.player;

import org.bukkit.Statistic;
import org.bukkit.entity.Player;

/**
 * Unlike Bukkit's event, this stub records no material or entity type.
 */
public class PlayerStatisticIncrementEvent extends PlayerEvent {
    private final Statistic statistic;
    private final int previousValue;
    private final int newValue;

    public PlayerStatisticIncrementEvent(Player player, Statistic statistic, int previousValue, int newValue) {
        super(player);
        this.statistic = statistic;
        this.previousValue = previousValue;
        this.newValue = newValue;
    }

    public Statistic getStatistic() {
        return statistic;
    }

    public int getPreviousValue() {
        return previousValue;
    }

    public int getNewValue() {
        return newValue;
    }
}
