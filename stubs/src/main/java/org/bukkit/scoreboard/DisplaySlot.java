// Stand-in for the Bukkit API (stubs/): only what StatBounty calls, written from those calls.
package org.bukkit.scoreboard;

public enum DisplaySlot {
    BELOW_NAME
}
