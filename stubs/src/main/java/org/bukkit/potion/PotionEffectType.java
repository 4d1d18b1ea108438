// Stand-in for the Bukkit API (stubs/): only what StatBounty calls, written from those calls.
package org.bukkit.potion;

public enum PotionEffectType {
    GLOWING, RESISTANCE, FIRE_RESISTANCE, SPEED, STRENGTH, SLOWNESS
}
