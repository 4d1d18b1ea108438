// Stand-in for the Bukkit API (stubs/): only what StatBounty calls, written from those calls.
package org.bukkit.potion;

/** A potion's base type, such as Strength II. */
public enum PotionType {
    STRENGTH, STRONG_STRENGTH
}
