/*
 * Runs a points-based auction house shown as a 54-slot chest menu, with listings stored in
 * auctions.yml under "auctions.<id>". A listing is made from the seller's main-hand item, written
 * into the YAML tree and saved at once. Reads parse every section back into AuctionEntry records,
 * newest first. Each viewer's page, optional lowercase search and remove-mode flag are kept in
 * memory by UUID, and render builds the control row, paging arrows and up to 36 listings from
 * them. A clicked display item maps back to its listing through the "ID: " lore line that
 * decorating adds, and buy and removeListing act on that listing.
 */
package com.obredor.statbounty.auction;

import com.obredor.statbounty.StatBounty;
import com.obredor.statbounty.managers.PlayerDataManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AuctionHouseManager {

	public static final String TITLE = ChatColor.DARK_GRAY + "Bounty Auction House";
	/**
	 * 54 slots are six rows of nine: row 0 holds the controls, rows 1 to 4 (slots 9 to 44) hold
	 * listings, and row 5 holds the paging arrows at 45 and 53.
	 */
	public static final int SIZE = 54;

	// Controls
	public static final int SLOT_BALANCE = 0;
	public static final int SLOT_REFRESH = 4;
	public static final int SLOT_SEARCH = 6;
	public static final int SLOT_REMOVE = 7;
	public static final int SLOT_LIST = 8;

	// Paging
	public static final int SLOT_PREV = 45;
	public static final int SLOT_NEXT = 53;

	private final StatBounty plugin;
	private final PlayerDataManager playerDataManager;

	private final File dataFile;
	/**
	 * The in-memory YAML tree; every listing change edits this tree, and save writes the whole
	 * tree back to dataFile.
	 */
	private FileConfiguration data;

	// Concurrent, because a search typed in chat sets both off the main thread.
	private final Map<UUID, Integer> viewerPage = new ConcurrentHashMap<>();
	private final Map<UUID, String> viewerSearch = new ConcurrentHashMap<>();
	private final Map<UUID, Boolean> viewerRemoveMode = new HashMap<>();

	public AuctionHouseManager(StatBounty plugin, PlayerDataManager playerDataManager) {
		this.plugin = plugin;
		this.playerDataManager = playerDataManager;
		this.dataFile = new File(plugin.getDataFolder(), "auctions.yml");
		// Loading in the constructor sets data before any menu can be opened.
		load();
	}

	public StatBounty getPlugin() {
		return plugin;
	}

	public PlayerDataManager getPlayerDataManager() {
		return playerDataManager;
	}

	/**
	 * On first run this creates an empty auctions.yml and then parses it; if creating the file
	 * fails, the error is only logged and parsing still goes ahead.
	 */
	public void load() {
		if (!dataFile.exists()) {
			try {
				dataFile.getParentFile().mkdirs();
				dataFile.createNewFile();
			} catch (IOException e) {
				plugin.getLogger().severe("Failed to create auctions.yml: " + e.getMessage());
			}
		}
		this.data = YamlConfiguration.loadConfiguration(dataFile);
	}

	/**
	 * Writes the whole tree; an IOException is logged and not passed on to the caller.
	 */
	public void save() {
		if (data == null) {
			return;
		}
		try {
			data.save(dataFile);
		} catch (IOException e) {
			plugin.getLogger().severe("Failed to save auctions.yml: " + e.getMessage());
		}
	}

	public void open(Player player) {
		if (player == null) {
			return;
		}
		// putIfAbsent keeps the page and remove mode from an earlier visit, so only a first open
		// starts on page 0 with remove mode off.
		viewerPage.putIfAbsent(player.getUniqueId(), 0);
		viewerRemoveMode.putIfAbsent(player.getUniqueId(), false);
		// A new AuctionHolder marks the inventory, so isAuctionInventory and refresh recognise it
		// by holder type rather than by title.
		Inventory inv = Bukkit.createInventory(new AuctionHolder(), SIZE, TITLE);
		render(player, inv);
		player.openInventory(inv);
	}

	public void refresh(Player player) {
		if (player == null) {
			return;
		}
		Inventory top = player.getOpenInventory().getTopInventory();
		// If the player has switched to another menu, a new auction inventory is opened instead of
		// drawing into the foreign one.
		if (!(top.getHolder() instanceof AuctionHolder)) {
			open(player);
			return;
		}
		render(player, top);
		// The contents were changed in place, so they are sent to the client again.
		player.updateInventory();
	}

	public boolean isAuctionInventory(Inventory inv) {
		return inv != null && inv.getHolder() instanceof AuctionHolder;
	}

	public int getPage(Player player) {
		return viewerPage.getOrDefault(player.getUniqueId(), 0);
	}

	public void setPage(Player player, int page) {
		if (player == null) {
			return;
		}
		// Negative pages are clamped to 0 but there is no upper clamp; a page past the end renders
		// an empty listing area with only a previous arrow.
		viewerPage.put(player.getUniqueId(), Math.max(0, page));
	}

	public void setSearch(Player player, String query) {
		if (player == null) {
			return;
		}
		// A null or blank query clears the filter; any other query is trimmed and lowercased, so "
		// Diamond " is stored as "diamond" and matching becomes case-insensitive.
		if (query == null || query.trim().isEmpty()) {
			viewerSearch.remove(player.getUniqueId());
		} else {
			viewerSearch.put(player.getUniqueId(), query.trim().toLowerCase());
		}
		// Each search change returns to the first page, because the old page may lie past the end
		// of the filtered list.
		setPage(player, 0);
	}

	public boolean isRemoveMode(Player player) {
		if (player == null) {
			return false;
		}
		return viewerRemoveMode.getOrDefault(player.getUniqueId(), false);
	}

	public void toggleRemoveMode(Player player) {
		if (player == null) {
			return;
		}
		// Flips the current value; a viewer with no entry counts as off, so the first toggle turns
		// remove mode on.
		boolean next = !isRemoveMode(player);
		viewerRemoveMode.put(player.getUniqueId(), next);
	}

	public String getSearch(Player player) {
		return viewerSearch.get(player.getUniqueId());
	}

	/**
	 * Reads every listing from the YAML tree on each call, with no cache, so results reflect the
	 * latest writes; sections that fail to parse are skipped.
	 */
	public List<AuctionEntry> getAllAuctions() {
		if (data == null) {
			return List.of();
		}
		ConfigurationSection sec = data.getConfigurationSection("auctions");
		if (sec == null) {
			return List.of();
		}
		List<AuctionEntry> out = new ArrayList<>();
		for (String id : sec.getKeys(false)) {
			ConfigurationSection a = sec.getConfigurationSection(id);
			if (a == null) {
				continue;
			}
			AuctionEntry parsed = AuctionEntry.fromSection(id, a);
			if (parsed != null) {
				out.add(parsed);
			}
		}
		// Newest first: a listing created at 2000 ms sorts ahead of one created at 1000 ms, and
		// entries with no createdAt read as 0 and sort last.
		out.sort(Comparator.comparingLong(AuctionEntry::createdAtMillis).reversed());
		return out;
	}

	/**
	 * A listing matches when the query is a substring of its lowercased material name (for example
	 * "sword" matches DIAMOND_SWORD) or of its colour-stripped, lowercased display name; listings
	 * with no item never match while a search is active.
	 */
	public List<AuctionEntry> getFilteredAuctions(Player player) {
		String q = getSearch(player);
		List<AuctionEntry> all = getAllAuctions();
		if (q == null || q.isBlank()) {
			return all;
		}

		List<AuctionEntry> out = new ArrayList<>();
		for (AuctionEntry a : all) {
			ItemStack item = a.item();
			if (item == null) {
				continue;
			}
			String type = item.getType().name().toLowerCase();
			String name = null;
			ItemMeta meta = item.getItemMeta();
			if (meta != null && meta.hasDisplayName()) {
				name = ChatColor.stripColor(meta.getDisplayName());
				if (name != null) {
					name = name.toLowerCase();
				}
			}
			if (type.contains(q) || (name != null && name.contains(q))) {
				out.add(a);
			}
		}
		return out;
	}

	private void render(Player viewer, Inventory inv) {
		// Clearing first stops icons from the previous page, or from a removed listing, from
		// lingering in slots this render leaves empty.
		inv.clear();

		// The balance is read fresh on every render, so it shows the points left after a purchase.
		int balance = playerDataManager.getPoints(viewer.getUniqueId());
		inv.setItem(SLOT_BALANCE, named(Material.GOLD_INGOT, ChatColor.GOLD + "Balance",
				List.of(ChatColor.GRAY + "You have: " + ChatColor.GOLD + balance + ChatColor.GRAY + " points")));

		inv.setItem(SLOT_REFRESH, named(Material.LIME_DYE, ChatColor.GREEN + "Refresh",
				List.of(ChatColor.GRAY + "Click to refresh listings")));

		String q = getSearch(viewer);
		inv.setItem(SLOT_SEARCH, named(Material.NAME_TAG, ChatColor.AQUA + "Search",
				List.of(ChatColor.GRAY + "Click then type in chat",
						ChatColor.GRAY + "Current: " + ChatColor.WHITE + (q == null ? "(none)" : q),
						ChatColor.DARK_GRAY + "Tip: type 'clear' to reset")));

		boolean removeMode = isRemoveMode(viewer);
		inv.setItem(SLOT_REMOVE,
				named(Material.BARRIER, ChatColor.RED + "Remove Auction",
						List.of(ChatColor.GRAY + "Click to toggle remove mode",
								ChatColor.GRAY + "Status: " + (removeMode ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF"),
								ChatColor.DARK_GRAY + "When ON, click a listing to remove it")));

		inv.setItem(SLOT_LIST, named(Material.ANVIL, ChatColor.YELLOW + "List Item",
				List.of(ChatColor.GRAY + "Click then type a price", ChatColor.GRAY + "Lists the item in your main hand")));

		List<AuctionEntry> auctions = getFilteredAuctions(viewer);
		int page = getPage(viewer);
		// 36 listings fill slots 9 through 44, which keeps them out of the bottom row that holds
		// the paging arrows.
		int perPage = 36;
		// Pages are zero-based, so page 2 starts at listing 72.
		int start = page * perPage;

		boolean hasPrev = page > 0;
		// A next page exists only while listings remain past this one: with 72 listings on page 1,
		// start is 36 and 36 + 36 is not below 72, so no arrow.
		boolean hasNext = (start + perPage) < auctions.size();

		if (hasPrev) {
			// The previous page's one-based number equals the current zero-based index. The total
			// is the listing count over 36 rounded up, at least 1, so 100 listings show "of 3".
			inv.setItem(SLOT_PREV, named(Material.ARROW, ChatColor.YELLOW + "Previous Page",
					List.of(ChatColor.GRAY + "Page " + (page) + " of " + Math.max(1, (int) Math.ceil(auctions.size() / (double) perPage)))));
		}
		if (hasNext) {
			// Pages are displayed one-based, so on zero-based page 0 this arrow reads "Page 2".
			inv.setItem(SLOT_NEXT, named(Material.ARROW, ChatColor.YELLOW + "Next Page",
					List.of(ChatColor.GRAY + "Page " + (page + 2) + " of " + Math.max(1, (int) Math.ceil(auctions.size() / (double) perPage)))));
		}

		// Listing i goes to slot 9 + i; the loop stops at the end of the filtered list, so the
		// last page can leave slots empty.
		for (int i = 0; i < perPage; i++) {
			int idx = start + i;
			int slot = 9 + i;
			if (slot >= inv.getSize()) {
				break;
			}
			if (idx >= auctions.size()) {
				break;
			}
			AuctionEntry a = auctions.get(idx);
			ItemStack display = decorateListing(a);
			inv.setItem(slot, display);
		}
	}

	/**
	 * Works on a clone so the stored ItemStack's lore stays unchanged, then appends price, seller,
	 * ID and a buy hint after any lore the item already has.
	 */
	private ItemStack decorateListing(AuctionEntry a) {
		if (a.item() == null) {
			// This barrier has no ID lore line, so getAuctionFromDisplay returns null for it.
			return named(Material.BARRIER, ChatColor.RED + "Invalid Listing", List.of(ChatColor.GRAY + "Click to remove"));
		}

		ItemStack stack = a.item().clone();
		ItemMeta meta = stack.getItemMeta();
		if (meta == null) {
			// With no meta the clone is returned without an ID line, so getAuctionFromDisplay
			// cannot map it back to a listing.
			return stack;
		}

		List<String> lore = meta.getLore();
		if (lore == null) {
			lore = new ArrayList<>();
		}
		lore.add(ChatColor.GRAY + "Price: " + ChatColor.GOLD + a.price() + ChatColor.GRAY + " points");
		lore.add(ChatColor.GRAY + "Seller: " + ChatColor.WHITE + (a.sellerName() == null ? "Unknown" : a.sellerName()));
		lore.add(ChatColor.DARK_GRAY + "ID: " + a.id());
		lore.add(ChatColor.YELLOW + "Click to buy");
		meta.setLore(lore);
		stack.setItemMeta(meta);
		return stack;
	}

	/**
	 * Returns the listing re-read from data, not the display copy, so a listing removed after the
	 * menu was drawn yields null.
	 */
	public AuctionEntry getAuctionFromDisplay(ItemStack clicked) {
		if (clicked == null) {
			return null;
		}
		ItemMeta meta = clicked.getItemMeta();
		if (meta == null) {
			return null;
		}
		List<String> lore = meta.getLore();
		if (lore == null) {
			return null;
		}
		String id = null;
		for (String line : lore) {
			if (line == null) {
				continue;
			}
			String stripped = ChatColor.stripColor(line);
			if (stripped == null) {
				continue;
			}
			// This matches the "ID: " lore line that decorateListing appends, compared after color
			// codes are stripped; the last such line wins, since the item's own lore comes first.
			if (stripped.startsWith("ID: ")) {
				id = stripped.substring("ID: ".length()).trim();
			}
		}
		if (id == null || id.isEmpty()) {
			return null;
		}

		ConfigurationSection sec = data.getConfigurationSection("auctions." + id);
		if (sec == null) {
			return null;
		}
		return AuctionEntry.fromSection(id, sec);
	}

	/**
	 * Checks the price, then the main hand, then clears the hand before writing, so the item
	 * exists only in the listing; returns true only when the listing was written.
	 */
	public boolean createListing(Player seller, int price) {
		if (seller == null) {
			return false;
		}
		if (price <= 0) {
			seller.sendMessage(ChatColor.RED + "Price must be at least 1.");
			return false;
		}

		ItemStack hand = seller.getInventory().getItemInMainHand();
		if (hand == null || hand.getType() == Material.AIR) {
			seller.sendMessage(ChatColor.RED + "Hold the item you want to list in your main hand.");
			return false;
		}

		// The clone is taken before the hand is cleared, so the listing keeps the whole stack, for
		// example all 16 ender pearls.
		ItemStack toList = hand.clone();
		int amount = hand.getAmount();
		if (amount <= 0) {
			seller.sendMessage(ChatColor.RED + "Invalid item amount.");
			return false;
		}

		seller.getInventory().setItemInMainHand(null);

		// A random UUID string serves as the YAML path segment and as the ID shown in lore.
		String id = UUID.randomUUID().toString();
		AuctionEntry entry = new AuctionEntry(
				id,
				seller.getUniqueId(),
				seller.getName(),
				price,
				System.currentTimeMillis(),
				toList
		);
		writeAuction(entry);
		save();
		seller.sendMessage(ChatColor.GREEN + "Listed item for " + ChatColor.GOLD + price + ChatColor.GREEN + " points.");
		return true;
	}

	/**
	 * Writes under auctions.<id> with the same keys that fromSection reads back; it does not save,
	 * so callers call save afterwards.
	 */
	private void writeAuction(AuctionEntry entry) {
		if (data == null) {
			return;
		}
		String path = "auctions." + entry.id();
		data.set(path + ".seller", entry.sellerUuid().toString());
		data.set(path + ".sellerName", entry.sellerName());
		data.set(path + ".price", entry.price());
		data.set(path + ".createdAt", entry.createdAtMillis());
		data.set(path + ".item", entry.item());
	}

	public void removeAuction(String id) {
		if (data == null) {
			return;
		}
		// Setting the path to null deletes the whole listing section, which is then saved at once.
		data.set("auctions." + id, null);
		save();
	}

	/**
	 * Rejects self-purchase, removes listings with no item, checks the balance, gives the item,
	 * and only then charges the buyer, pays the seller, saves both balances and deletes the
	 * listing, so a full inventory stops the purchase before any points move.
	 */
	public void buy(Player buyer, AuctionEntry entry) {
		if (buyer == null || entry == null) {
			return;
		}
		if (entry.sellerUuid().equals(buyer.getUniqueId())) {
			buyer.sendMessage(ChatColor.RED + "You can't buy your own listing.");
			return;
		}

		if (entry.item() == null || entry.item().getType() == Material.AIR) {
			buyer.sendMessage(ChatColor.RED + "This listing is invalid.");
			removeAuction(entry.id());
			refresh(buyer);
			return;
		}

		int buyerPoints = playerDataManager.getPoints(buyer.getUniqueId());
		if (buyerPoints < entry.price()) {
			buyer.sendMessage(ChatColor.RED + "Not enough points.");
			return;
		}

		// addItem returns the amounts that did not fit; an empty map means the whole stack was
		// added.
		Map<Integer, ItemStack> leftover = buyer.getInventory().addItem(entry.item().clone());
		if (!leftover.isEmpty()) {
			// Take back the part that did fit so nothing is handed out for free
			int notAdded = 0;
			for (ItemStack rest : leftover.values()) {
				notAdded += rest.getAmount();
			}
			ItemStack added = entry.item().clone();
			// Buying 64 arrows with room for only 40 leaves 24 in leftover, so the 40 that were
			// added are removed again.
			added.setAmount(added.getAmount() - notAdded);
			if (added.getAmount() > 0) {
				buyer.getInventory().removeItem(added);
			}
			buyer.sendMessage(ChatColor.RED + "Your inventory is full.");
			return;
		}

		int newBuyer = playerDataManager.removePoints(buyer.getUniqueId(), entry.price());
		// Only a return of -1 is treated as a failed charge.
		if (newBuyer == -1) {
			buyer.sendMessage(ChatColor.RED + "Not enough points.");
			// try to remove item again safely
			buyer.getInventory().removeItem(entry.item());
			return;
		}
		// The seller gets the full price, with no fee taken.
		playerDataManager.addPoints(entry.sellerUuid(), entry.price());

		// Persist balances
		playerDataManager.savePlayer(buyer.getUniqueId());
		playerDataManager.savePlayer(entry.sellerUuid());

		// The listing is deleted only after both balances have been saved.
		removeAuction(entry.id());

		buyer.sendMessage(ChatColor.GREEN + "Purchased for " + ChatColor.GOLD + entry.price() + ChatColor.GREEN + " points.");
		Player sellerOnline = Bukkit.getPlayer(entry.sellerUuid());
		// Bukkit.getPlayer is null for an offline seller, who sees the payment only in their
		// balance.
		if (sellerOnline != null) {
			sellerOnline.sendMessage(ChatColor.GOLD + buyer.getName() + ChatColor.GREEN
					+ " bought your auction for " + ChatColor.GOLD + entry.price() + ChatColor.GREEN + " points.");
		}

		refresh(buyer);
	}

	/**
	 * Sellers may remove their own listings and holders of statbounty.admin may remove any
	 * listing; in both cases the item goes to the acting player, and true means the listing was
	 * deleted.
	 */
	public boolean removeListing(Player actor, AuctionEntry entry) {
		if (actor == null || entry == null) {
			return false;
		}

		boolean isSeller = actor.getUniqueId().equals(entry.sellerUuid());
		boolean isAdmin = actor.hasPermission("statbounty.admin");
		if (!isSeller && !isAdmin) {
			actor.sendMessage(ChatColor.RED + "You can only remove your own listings.");
			return false;
		}

		if (entry.item() == null || entry.item().getType() == Material.AIR) {
			// A listing with no usable item is deleted without giving anything back.
			removeAuction(entry.id());
			return true;
		}

		// The listing is deleted before the item is handed over.
		removeAuction(entry.id());
		ItemStack stack = entry.item().clone();
		if (isSeller) {
			giveOrDrop(actor, stack);
			actor.sendMessage(ChatColor.GREEN + "Removed your listing and returned the item.");
		} else {
			giveOrDrop(actor, stack);
			actor.sendMessage(ChatColor.GREEN + "Removed listing.");
		}
		return true;
	}

	private void giveOrDrop(Player player, ItemStack stack) {
		if (player == null || stack == null) {
			return;
		}
		// addItem may place only part of the stack; only the part that did not fit is dropped at
		// the player's location.
		Map<Integer, ItemStack> leftover = player.getInventory().addItem(stack);
		// Drop only what did not fit into the inventory
		for (ItemStack rest : leftover.values()) {
			player.getWorld().dropItemNaturally(player.getLocation(), rest);
		}
	}

	/**
	 * Builds a menu icon with a display name; a null lore leaves the item with no lore.
	 */
	private ItemStack named(Material mat, String name, List<String> lore) {
		ItemStack stack = new ItemStack(mat);
		ItemMeta meta = stack.getItemMeta();
		if (meta != null) {
			meta.setDisplayName(name);
			if (lore != null) {
				meta.setLore(lore);
			}
			stack.setItemMeta(meta);
		}
		return stack;
	}

	/**
	 * Marker holder with no state; its getInventory returns null, and it is used only for
	 * instanceof checks on inventory holders.
	 */
	public static final class AuctionHolder implements InventoryHolder {
		@Override
		public Inventory getInventory() {
			return null;
		}
	}

	public record AuctionEntry(
			String id,
			UUID sellerUuid,
			String sellerName,
			int price,
			long createdAtMillis,
			ItemStack item
	) {
		/**
		 * Returns null when the id or section is null or the seller UUID is missing or malformed,
		 * and callers skip such entries. A missing price reads as 0 and a negative one is clamped
		 * to 0; a missing item stays null, so the listing still parses and can be shown as
		 * invalid.
		 */
		public static AuctionEntry fromSection(String id, ConfigurationSection sec) {
			if (id == null || sec == null) {
				return null;
			}
			String sellerRaw = sec.getString("seller", null);
			if (sellerRaw == null) {
				return null;
			}
			UUID seller;
			try {
				seller = UUID.fromString(sellerRaw);
			} catch (IllegalArgumentException ex) {
				return null;
			}
			String name = sec.getString("sellerName", null);
			int price = Math.max(0, sec.getInt("price", 0));
			long createdAt = sec.getLong("createdAt", 0);
			ItemStack item = sec.getItemStack("item");
			return new AuctionEntry(id, seller, name, price, createdAt, item);
		}
	}
}
