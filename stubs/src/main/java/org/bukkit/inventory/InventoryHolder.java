// Stand-in for the Bukkit API (stubs/): only what StatBounty calls, written from those calls.
package org.bukkit.inventory;

/** What an inventory belongs to; plug-ins mark their menus with holders of their own. */
public interface InventoryHolder {
    Inventory getInventory();
}
