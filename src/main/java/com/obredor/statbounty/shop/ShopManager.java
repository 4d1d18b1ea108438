/*
 * Builds a chest-style shop menu from the plugin config's "shop" section and turns clicks on its
 * slots into purchases or button actions. reload parses each configured item into a ShopEntry
 * keyed by slot and then adds weapon entries. createShopInventory renders those entries for one
 * player with cost, limit and placeholder lore. handleClick routes a clicked entry, and purchase
 * checks limits and points, adds the item before taking points, then records, saves, messages and
 * runs commands. The constructor calls reload, so entriesBySlot is filled before any shop opens,
 * and it is rebuilt on every reload.
 */
package com.obredor.statbounty.shop;

import com.obredor.statbounty.StatBounty;
import com.obredor.statbounty.managers.PlayerDataManager;
import com.obredor.statbounty.weapons.BountyWeaponService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ShopManager {

    private final StatBounty plugin;
    private final PlayerDataManager playerDataManager;
    private final BountyWeaponService weaponService;

    /**
     * One entry per slot: a later config key with the same slot replaces an earlier one unless the
     * reserved-button rule stops it, and weapon entries are put last so they replace anything in
     * their slot.
     */
    private final Map<Integer, ShopEntry> entriesBySlot = new HashMap<>();

    private String title;
    /**
     * Set by reload to a multiple of 9 between 9 and 54, and used as the upper bound when slots
     * are checked.
     */
    private int size;

    /**
     * PURCHASE is the default when an item's action is missing or not recognised.
     */
    public enum Action {
        PURCHASE,
        CLOSE,
        REFRESH,
        PLAYER_COMMAND,
        CONSOLE_COMMAND
    }

    /**
     * Config items get a null purchaseKey and a maxPerPlayer of 0. Only weapon entries set both,
     * and per-player limits apply only when both are set.
     */
    public record ShopEntry(
            String key,
            int slot,
            boolean buyable,
            Action action,
            int cost,
            ItemStack giveItem,
            List<String> commands,
            String purchaseKey,
            int maxPerPlayer
    ) {
        public ItemStack displayItem() {
            return giveItem;
        }
    }

    public ShopManager(StatBounty plugin, PlayerDataManager playerDataManager, BountyWeaponService weaponService) {
        this.plugin = plugin;
        this.playerDataManager = playerDataManager;
        this.weaponService = weaponService;
        // reload runs here, so the plugin config must already be loaded when the manager is built.
        reload();
    }

    /**
     * Reloads shop layout from config and clears any cached entries.
     */
    public void reload() {
        // Clearing first means items removed from config disappear after a reload.
        entriesBySlot.clear();

        ConfigurationSection shop = plugin.getConfig().getConfigurationSection("shop");
        // Without a shop section the map stays empty and weapon entries are not loaded either, so
        // the shop opens with default title and size and no items.
        if (shop == null) {
            // Fallback to defaults.
            title = ChatColor.GOLD + "Bounty Shop";
            size = 27;
            return;
        }

        title = ChatColor.translateAlternateColorCodes('&', shop.getString("title", "&6Bounty Shop"));
        size = shop.getInt("size", 27);
        // Clamping comes before rounding up, so the result stays within 9..54: 5 becomes 9, 60
        // becomes 54, and 30 becomes ((30/9)+1)*9 = 36.
        if (size < 9) size = 9;
        if (size > 54) size = 54;
        if (size % 9 != 0) {
            size = ((size / 9) + 1) * 9;
        }

        ConfigurationSection items = shop.getConfigurationSection("items");
        if (items == null) return;

        for (String key : items.getKeys(false)) {
            ConfigurationSection item = items.getConfigurationSection(key);
            if (item == null) continue;

            int slot = item.getInt("slot", -1);
            // A missing slot defaults to -1, so such items are skipped silently, as are slots past
            // the last row.
            if (slot < 0 || slot >= size) continue;

            boolean buyable = item.getBoolean("buyable", true);
            String actionRaw = item.getString("action", null);

            Action action = Action.PURCHASE;
            if (actionRaw != null) {
                try {
                    // Matching ignores case and surrounding spaces, so " close " becomes CLOSE. An
                    // unknown name logs a warning and keeps PURCHASE.
                    action = Action.valueOf(actionRaw.trim().toUpperCase());
                } catch (IllegalArgumentException ignored) {
                    plugin.getLogger().warning("Unknown action for shop item '" + key + "': " + actionRaw);
                }
            }

            Material material;
            try {
                // The material is parsed even when a serialized "item" stack is given. An unknown
                // material drops the whole entry, even in that case.
                material = Material.valueOf(item.getString("material", "STONE").toUpperCase());
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Unknown material for shop item '" + key + "'");
                continue;
            }

            // Amount is at least 1 and cost is at least 0, so a configured cost of -5 becomes 0.
            int amount = Math.max(1, item.getInt("amount", 1));
            int cost = Math.max(0, item.getInt("cost", 0));

            // A full serialized stack under "item" takes precedence over material and amount.
            ItemStack stack = item.getItemStack("item");
            if (stack == null) {
                stack = new ItemStack(material, amount);
            }

            // Display name/lore (optional)
            ItemMeta meta = stack.getItemMeta();
            if (meta != null) {
                String name = item.getString("name", null);
                if (name != null) {
                    meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
                }
                List<String> lore = item.getStringList("lore");
                if (lore != null && !lore.isEmpty()) {
                    List<String> formatted = new ArrayList<>();
                    for (String line : lore) {
                        // %cost% in config lore is kept here, so ensureCostLore sees the cost line;
                        // it is filled when the shop opens and when the item is given.
                        formatted.add(ChatColor.translateAlternateColorCodes('&', line));
                    }
                    meta.setLore(formatted);
                }
                stack.setItemMeta(meta);
            }

            List<String> commands = item.getStringList("commands");
            if (commands == null) commands = new ArrayList<>();

            // Config entries carry a null purchaseKey, so they are never purchase-limited.
            ShopEntry next = new ShopEntry(key, slot, buyable, action, cost, stack, commands, null, 0);

            // Keep reserved buttons (non-buyable actions) from being overwritten by a buyable item.
            ShopEntry existing = entriesBySlot.get(slot);
            // This only protects a button placed by an earlier key. A buyable item placed first is
            // still replaced by a later button, and a later non-buyable entry can replace a
            // button.
            if (existing != null && isReservedButton(existing) && next.buyable()) {
                continue;
            }

            entriesBySlot.put(slot, next);
        }

        // Weapon entries, toggled via shop.weapons.enabled
        loadWeaponEntries(shop);
    }

    private void loadWeaponEntries(ConfigurationSection shop) {
        if (shop == null) return;
        // Weapon entries need the weapon service. Without it, only config items are shown.
        if (weaponService == null) return;

        ConfigurationSection weapons = shop.getConfigurationSection("weapons");
        if (weapons == null) return;
        // Weapons are on unless "enabled" is explicitly false.
        if (!weapons.getBoolean("enabled", true)) return;

        // Each of the three weapon types reads its own subsection, and a missing subsection is
        // skipped inside addWeaponEntry.
        addWeaponEntry(weapons.getConfigurationSection("sword"), BountyWeaponService.WeaponType.SWORD, "weapon_sword");
        addWeaponEntry(weapons.getConfigurationSection("axe"), BountyWeaponService.WeaponType.AXE, "weapon_axe");
        addWeaponEntry(weapons.getConfigurationSection("mace"), BountyWeaponService.WeaponType.MACE, "weapon_mace");
    }

    private void addWeaponEntry(ConfigurationSection sec, BountyWeaponService.WeaponType type, String purchaseKey) {
        if (sec == null || type == null) return;

        int slot = sec.getInt("slot", -1);
        // Relies on size having been computed earlier in reload.
        if (slot < 0 || slot >= size) return;

        int cost = Math.max(0, sec.getInt("price", 0));
        int maxPerPlayer = Math.max(0, sec.getInt("max-per-player", 0));

        // One stack is built per reload and serves both as the display item and as the item given
        // on every purchase.
        ItemStack weapon = weaponService.createWeapon(type);

        entriesBySlot.put(slot, new ShopEntry(
                "weapon_" + type.name().toLowerCase(),
                slot,
                true,
                Action.PURCHASE,
                cost,
                weapon,
                List.of(),
            purchaseKey,
            maxPerPlayer
        ));
    }

    /**
     * Opens the shop for a player.
     */
    public void openShop(Player player) {
        Inventory inv = createShopInventory(player, new ShopHolder());
        player.openInventory(inv);
    }

    /**
     * Creates the shop inventory.
     */
    public Inventory createShopInventory(Player player, InventoryHolder holder) {
        // The balance is read once per open, so %balance% in lore is a snapshot until the shop is
        // reopened, for example through a REFRESH button.
        int balance = playerDataManager.getPoints(player.getUniqueId());
        Inventory inv = Bukkit.createInventory(holder, size, title);

        for (ShopEntry entry : entriesBySlot.values()) {
            ItemStack display = entry.displayItem();
            // Order matters. The cost line is appended with the raw %cost% token, then the limit
            // line, and applyPlaceholders fills the token last. With cost 100 this shows "Cost:
            // 100 points".
            if (entry.buyable() && entry.action() == Action.PURCHASE) {
                display = ensureCostLore(display, entry.cost());
            }
            if (entry.purchaseKey() != null && entry.maxPerPlayer() > 0) {
                int bought = playerDataManager.getPurchaseCount(player.getUniqueId(), entry.purchaseKey());
                display = ensureLimitLore(display, bought, entry.maxPerPlayer());
            }
            // Each helper works on a clone, so the stacks stored in entries keep their
            // placeholders for the next open.
            inv.setItem(entry.slot(), applyPlaceholders(display, entry.cost(), balance));
        }

        return inv;
    }

    public boolean isShopInventory(Inventory inventory) {
        // Shop menus are recognised purely by the ShopHolder type passed in openShop.
        return inventory != null && inventory.getHolder() instanceof ShopHolder;
    }

    public ShopEntry getEntry(int slot) {
        // Returns null for empty slots, which handleClick ignores.
        return entriesBySlot.get(slot);
    }

    /**
     * Handles a shop button action for a player.
     */
    public void handleClick(Player player, ShopEntry entry) {
        if (player == null || entry == null) return;

        // Only entries that are both buyable and PURCHASE are bought. A buyable entry with another
        // action runs that action instead.
        if (entry.buyable() && entry.action() == Action.PURCHASE) {
            purchase(player, entry);
            return;
        }

        switch (entry.action()) {
            case CLOSE -> player.closeInventory();
            // Reopening builds a fresh inventory, which re-reads the balance and purchase counts.
            case REFRESH -> openShop(player);
            case PLAYER_COMMAND -> {
                for (String cmd : entry.commands()) {
                    String replaced = replaceCommandPlaceholders(cmd, player, entry.cost());
                    // performCommand takes the command without its leading slash. Console commands
                    // below are dispatched exactly as written.
                    String withoutSlash = replaced.startsWith("/") ? replaced.substring(1) : replaced;
                    player.performCommand(withoutSlash);
                }
            }
            case CONSOLE_COMMAND -> {
                for (String cmd : entry.commands()) {
                    String replaced = replaceCommandPlaceholders(cmd, player, entry.cost());
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), replaced);
                }
            }
            default -> {
                // Non-buyable PURCHASE entries do nothing.
            }
        }
    }

    public void purchase(Player player, ShopEntry entry) {
        if (player == null || entry == null) return;
        // Non-buyable entries are refused here whichever caller reaches this method.
        if (!entry.buyable()) return;

        if (entry.purchaseKey() != null && entry.maxPerPlayer() > 0) {
            int bought = playerDataManager.getPurchaseCount(player.getUniqueId(), entry.purchaseKey());
            // With a limit of 1 and one recorded purchase, 1 >= 1, so the buy is refused.
            if (bought >= entry.maxPerPlayer()) {
                player.sendMessage(ChatColor.RED + "You can only buy this item " + entry.maxPerPlayer() + " time(s).");
                return;
            }
        }

        int cost = entry.cost();
        int current = playerDataManager.getPoints(player.getUniqueId());
        // With cost 100 and 80 points, the not-enough-points message shows %points% as 100 and
        // %total% as 80.
        if (current < cost) {
            sendMessage(player, "not-enough-points",
                    "%points%", String.valueOf(cost),
                    "%total%", String.valueOf(current));
            return;
        }

        // Give the item first so we don't charge and then fail
        ItemStack toGive = applyPlaceholders(entry.giveItem(), cost, current);
        // A clone is passed so toGive still holds the full amount for the leftover arithmetic
        // below.
        Map<Integer, ItemStack> leftover = player.getInventory().addItem(toGive.clone());
        if (!leftover.isEmpty()) {
            // Take back whatever part of the stack did fit.
            ItemStack added = toGive.clone();
            // Giving 16 with 10 left over means 6 were added, and those 6 are removed again so
            // nothing partial is kept.
            added.setAmount(toGive.getAmount() - leftover.values().stream().mapToInt(ItemStack::getAmount).sum());
            if (added.getAmount() > 0) {
                player.getInventory().removeItem(added);
            }
            sendMessage(player, "inventory-full");
            return;
        }

        // Charge after successful add
        playerDataManager.removePoints(player.getUniqueId(), cost);

        if (entry.purchaseKey() != null && entry.maxPerPlayer() > 0) {
            playerDataManager.incrementPurchaseCount(player.getUniqueId(), entry.purchaseKey(), 1);
        }

        // One save covers both the point deduction and the purchase count.
        playerDataManager.savePlayer(player.getUniqueId());

        int newTotal = playerDataManager.getPoints(player.getUniqueId());
        sendMessage(player, "item-purchased",
            "%item%", prettyName(entry.displayItem()),
            "%points%", String.valueOf(cost),
            "%total%", String.valueOf(newTotal));

        // Purchase commands run as console after the charge. %balance% in them reflects the new
        // balance because the placeholder reads points again.
        for (String cmd : entry.commands()) {
            String replaced = replaceCommandPlaceholders(cmd, player, cost);
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), replaced);
        }
    }

    private String replaceCommandPlaceholders(String cmd, Player player, int cost) {
        // The balance is fetched fresh for every command string.
        return cmd
                .replace("%player%", player.getName())
                .replace("%uuid%", player.getUniqueId().toString())
                .replace("%cost%", String.valueOf(cost))
                .replace("%balance%", String.valueOf(playerDataManager.getPoints(player.getUniqueId())));
    }

    private void sendMessage(Player player, String key, String... replacements) {
        // A missing message key produces a visible "Message not found" text instead of silence.
        String message = plugin.getConfig().getString("messages." + key, "&cMessage not found: " + key);
        if (message == null) return;
        message = ChatColor.translateAlternateColorCodes('&', message);
        // Replacements are read as token/value pairs. A trailing unpaired token is ignored.
        for (int i = 0; i < replacements.length; i += 2) {
            if (i + 1 < replacements.length) {
                message = message.replace(replacements[i], replacements[i + 1]);
            }
        }
        player.sendMessage(message);
    }

    /**
     * Prefers the colored display name and otherwise falls back to the material's enum name, such
     * as DIAMOND_SWORD.
     */
    private String prettyName(ItemStack stack) {
        if (stack == null) return "Item";
        ItemMeta meta = stack.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            return meta.getDisplayName();
        }
        return stack.getType().name();
    }

    /**
     * Always works on a clone. Null input gives null, and a stack without meta comes back as an
     * unchanged clone.
     */
    private ItemStack applyPlaceholders(ItemStack original, int cost, int balance) {
        if (original == null) return null;
        ItemStack stack = original.clone();
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) return stack;

        if (meta.hasDisplayName()) {
            meta.setDisplayName(meta.getDisplayName()
                    .replace("%cost%", String.valueOf(cost))
                    .replace("%balance%", String.valueOf(balance)));
        }

        List<String> lore = meta.getLore();
        if (lore != null && !lore.isEmpty()) {
            List<String> out = new ArrayList<>();
            for (String line : lore) {
                out.add(line.replace("%cost%", String.valueOf(cost))
                        .replace("%balance%", String.valueOf(balance)));
            }
            meta.setLore(out);
        }
        stack.setItemMeta(meta);
        return stack;
    }

    private ItemStack ensureLimitLore(ItemStack original, int bought, int max) {
        if (original == null) return null;
        ItemStack stack = original.clone();
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) return stack;

        List<String> lore = meta.getLore();
        if (lore == null) lore = new ArrayList<>();

        boolean hasLimit = false;
        for (String line : lore) {
            if (line == null) continue;
            String stripped = ChatColor.stripColor(line);
            // The existing line is found by a color-stripped, case-insensitive "limit:" prefix, so
            // a config line such as "&7Limit: 1" stops the automatic line from being added.
            if (stripped != null && stripped.toLowerCase().startsWith("limit:")) {
                hasLimit = true;
                break;
            }
        }
        if (!hasLimit) {
            // The count shown is the one read when the shop opened. For example, 1 of 3 bought
            // shows "Limit: 1/3".
            lore.add(ChatColor.GRAY + "Limit: " + ChatColor.GOLD + bought + ChatColor.GRAY + "/" + ChatColor.GOLD + max);
        }
        meta.setLore(lore);
        stack.setItemMeta(meta);
        return stack;
    }

    private ItemStack ensureCostLore(ItemStack original, int cost) {
        if (original == null) return null;
        ItemStack stack = original.clone();
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) return stack;

        List<String> lore = meta.getLore();
        if (lore == null) lore = new ArrayList<>();

        boolean hasCost = false;
        for (String line : lore) {
            // Only the literal %cost% token counts as an existing cost line.
            if (line != null && line.contains("%cost%")) {
                hasCost = true;
                break;
            }
        }
        if (!hasCost) {
            // The token is left unfilled here for applyPlaceholders to substitute.
            lore.add(ChatColor.GRAY + "Cost: " + ChatColor.GOLD + "%cost%" + ChatColor.GRAY + " points");
        }
        meta.setLore(lore);
        stack.setItemMeta(meta);
        return stack;
    }

    private boolean isReservedButton(ShopEntry entry) {
        // Reserved means a non-buyable button with a non-PURCHASE action such as CLOSE or REFRESH.
        return entry != null && !entry.buyable() && entry.action() != Action.PURCHASE;
    }

    /**
     * Serves only as a type marker that isShopInventory checks for.
     */
    private static final class ShopHolder implements InventoryHolder {
        @Override
        public Inventory getInventory() {
            return null;
        }
    }
}
