// Stand-in for the Bukkit API (stubs/): only what StatBounty calls, written from those calls.
package org.bukkit.enchantments;

public enum Enchantment {
    UNBREAKING, SHARPNESS, DENSITY, BREACH
}
