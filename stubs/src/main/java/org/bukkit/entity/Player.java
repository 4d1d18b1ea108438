// Stand-in for the Bukkit API and the Minecraft server (stubs/): a player as the stand-in server
// keeps them. Besides the API StatBounty calls, it has the server's side of what a client does
// (click, chat, move, consume, interact, break a block, take damage, respawn), each firing the
// event the server fires and, unless it is cancelled, carrying out the action.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerStatisticIncrementEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player extends Entity implements OfflinePlayer, CommandSender {
    private final Server server;
    private final UUID uuid;
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final CraftingInventory craftingGrid = new CraftingInventory(null, 4);
    private final Map<Statistic, Integer> statistics = new EnumMap<>(Statistic.class);
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private final Map<PotionEffectType, Long> effectEndTicks = new EnumMap<>(PotionEffectType.class);
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private InventoryView openView;
    private Location location;
    private double health = 20.0;
    private boolean dead;
    private boolean sneaking;
    private boolean op;
    private int freezeTicks;
    private Player killer;

    public Player(Server server, UUID uuid, String name) {
        this.server = server;
        this.uuid = uuid;
        this.name = name;
        this.location = new Location(server.getWorld(), 0.5, 64.0, 0.5, 0.0f, 0.0f);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean hasPlayedBefore() {
        return server.hasPlayedBefore(uuid);
    }

    @Override
    public boolean isOnline() {
        return server.isOnline(uuid);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    /** Every chat line this player was sent, oldest first. */
    public List<String> getMessages() {
        return messages;
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        titles.add(title + " " + subtitle);
    }

    /** Every title this player was shown, as title and subtitle, oldest first. */
    public List<String> getTitles() {
        return titles;
    }

    /** Sounds are heard on the client, and this stand-in has none. */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission);
        return set != null ? set : server.isPermittedByDefault(permission, op);
    }

    /** Grants or takes away one permission, as a permissions plug-in would. */
    public void addAttachment(Plugin plugin, String permission, boolean value) {
        permissions.put(permission, value);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean performCommand(String commandLine) {
        return server.dispatchCommand(this, commandLine);
    }

    /** Says something in chat: the chat event fires and, unless cancelled, everyone reads it. */
    public void chat(String message) {
        AsyncPlayerChatEvent event = call(new AsyncPlayerChatEvent(this, message));
        if (!event.isCancelled()) {
            server.broadcastMessage("<" + name + "> " + event.getMessage());
        }
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /** With nothing open, the top inventory is the player's own crafting grid. */
    public InventoryView getOpenInventory() {
        return openView != null ? openView : new InventoryView(this, craftingGrid, inventory);
    }

    public InventoryView openInventory(Inventory top) {
        openView = new InventoryView(this, top, inventory);
        return openView;
    }

    public void closeInventory() {
        openView = null;
    }

    /** The client redraws on its own; nothing to send here. */
    public void updateInventory() {
    }

    /**
     * Clicks a raw slot of the open view: the top inventory's slots come first, then this player's
     * 36. Unless the click event is cancelled, the clicked stack moves to the other inventory, as a
     * shift-click does.
     */
    public void click(int rawSlot) {
        InventoryView view = getOpenInventory();
        InventoryClickEvent event = call(new InventoryClickEvent(view, rawSlot));
        ItemStack clicked = view.getItem(rawSlot);
        if (event.isCancelled() || clicked == null) {
            return;
        }
        Inventory target = rawSlot < view.getTopInventory().getSize() ? inventory : view.getTopInventory();
        view.setItem(rawSlot, null);
        for (ItemStack rest : target.addItem(clicked).values()) {
            view.setItem(rawSlot, rest);
        }
    }

    /** Eats or drinks the main-hand item; unless the consume event is cancelled, one is used up. */
    public void consume() {
        ItemStack item = inventory.getItemInMainHand();
        if (item != null && !call(new PlayerItemConsumeEvent(this, item.clone())).isCancelled()) {
            item.setAmount(item.getAmount() - 1);
            if (item.getAmount() <= 0) {
                inventory.setItemInMainHand(null);
            }
        }
    }

    public void interact(Action action) {
        call(new PlayerInteractEvent(this, action));
    }

    public void breakBlock() {
        call(new BlockBreakEvent(this));
    }

    /** Walks or turns to a new location; a cancelled move leaves the player where they were. */
    public void move(Location to) {
        PlayerMoveEvent event = call(new PlayerMoveEvent(this, location, to));
        if (!event.isCancelled()) {
            location = event.getTo();
        }
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    /** A statistic that needs a block, item or entity type can't be read without one. */
    public int getStatistic(Statistic statistic) {
        if (statistic.getType() != Statistic.Type.UNTYPED) {
            throw new IllegalArgumentException("Must supply additional parameter for this statistic");
        }
        return statistics.getOrDefault(statistic, 0);
    }

    public void incrementStatistic(Statistic statistic, int amount) {
        int previous = getStatistic(statistic);
        if (!call(new PlayerStatisticIncrementEvent(this, statistic, previous, previous + amount)).isCancelled()) {
            statistics.put(statistic, previous + amount);
        }
    }

    /** A new effect of a type replaces the old one; it wears off after its duration in ticks. */
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        effectEndTicks.put(effect.getType(), server.getCurrentTick() + effect.getDuration());
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
        effectEndTicks.remove(type);
    }

    public PotionEffect getPotionEffect(PotionEffectType type) {
        Long end = effectEndTicks.get(type);
        if (end != null && end <= server.getCurrentTick()) {
            removePotionEffect(type);
        }
        return effects.get(type);
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, key -> new AttributeInstance(key.getDefaultValue()));
    }

    /** Damage from another entity: the damage event fires and, unless cancelled, health drops. */
    public void damage(double amount, Entity source) {
        if (call(new EntityDamageByEntityEvent(source, this, amount)).isCancelled()) {
            return;
        }
        if (source instanceof Player attacker) {
            killer = attacker;
        }
        setHealth(Math.max(0.0, health - amount));
    }

    public double getHealth() {
        return health;
    }

    /** Health of 0 kills the player: the death event fires, then DEATHS is counted, as the server does. */
    public void setHealth(double health) {
        this.health = health;
        if (health <= 0.0 && !dead) {
            dead = true;
            call(new PlayerDeathEvent(this));
            incrementStatistic(Statistic.DEATHS, 1);
        }
    }

    public boolean isDead() {
        return dead;
    }

    public Player getKiller() {
        return killer;
    }

    public void respawn() {
        dead = false;
        health = 20.0;
        killer = null;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public int getFreezeTicks() {
        return freezeTicks;
    }

    public void setFreezeTicks(int ticks) {
        this.freezeTicks = ticks;
    }

    private <T extends Event> T call(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }
}
