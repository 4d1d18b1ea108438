// Stand-in for the Bukkit API (stubs/): only what StatBounty calls, written from those calls.
package org.bukkit;

/** The statistics the bundled config.yml rewards or penalises. */
public enum Statistic {
    MOB_KILLS, DEATHS
}
