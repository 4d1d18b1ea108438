// Stand-in for the Bukkit API (stubs/): only what StatBounty calls, written from those calls.
package org.bukkit;

/** The statistics the bundled config.yml rewards or penalises, and one that needs a block type. */
public enum Statistic {
    MOB_KILLS, DEATHS, MINE_BLOCK(Type.BLOCK);

    private final Type type;

    Statistic() {
        this(Type.UNTYPED);
    }

    Statistic(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    /** What a statistic needs besides the player to be read: nothing, or a block, item or entity type. */
    public enum Type {
        UNTYPED, ITEM, BLOCK, ENTITY
    }
}
