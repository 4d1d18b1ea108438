// Stand-in for the Bukkit API (stubs/): only what StatBounty calls, written from those calls.
package org.bukkit;

/** The item types StatBounty and its bundled config name, with their stack sizes and durability. */
public enum Material {
    AIR, STONE, DIAMOND, GOLDEN_APPLE, CLOCK, BARRIER, HOPPER, EMERALD, LAVA_BUCKET(1, 0), LIME_DYE,
    GRAY_STAINED_GLASS_PANE, GOLD_INGOT, NAME_TAG, ANVIL, ARROW, POTION(1, 0), GLASS, NETHERITE_SCRAP,
    GLOWSTONE, GLOWSTONE_DUST, OMINOUS_TRIAL_KEY, ARMADILLO_SCUTE, HONEYCOMB, NETHERITE_SWORD(1, 2031),
    NETHERITE_AXE(1, 2031), MACE(1, 500), DIAMOND_CHESTPLATE(1, 528);

    private final int maxStackSize;
    private final int maxDurability;

    Material() {
        this(64, 0);
    }

    Material(int maxStackSize, int maxDurability) {
        this.maxStackSize = maxStackSize;
        this.maxDurability = maxDurability;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public short getMaxDurability() {
        return (short) maxDurability;
    }
}
