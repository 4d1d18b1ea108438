// Stand-in for the Bukkit API and the Minecraft server (stubs/): a world is a name, a dimension and
// the items dropped in it; no blocks.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class World {
    public enum Environment {
        NORMAL, NETHER, THE_END
    }

    private final String name;
    private final Environment environment;
    private final List<ItemStack> droppedItems = new ArrayList<>();

    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        droppedItems.add(item.clone());
    }

    /** What has been dropped on the ground, oldest first. */
    public List<ItemStack> getDroppedItems() {
        return droppedItems;
    }
}
