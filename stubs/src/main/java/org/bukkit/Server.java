// Stand-in for the Minecraft server and the Bukkit API (stubs/): it loads the plug-in named by
// plugin.yml, keeps players, commands, permissions, recipes, the scheduler and the scoreboard, and
// advances one tick at a time when told to. No network, world or game rules.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File pluginsFolder;
    private final Logger logger = Logger.getLogger("Server");
    private final World world = new World("world", World.Environment.NORMAL);
    private final PluginManager pluginManager = new PluginManager(logger);
    private final BukkitScheduler scheduler = new BukkitScheduler(logger);
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<UUID, Player> knownPlayers = new LinkedHashMap<>();
    private final Map<UUID, Player> onlinePlayers = new LinkedHashMap<>();
    private final List<ShapedRecipe> recipes = new ArrayList<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();

    /** Plug-ins get their data folders under pluginsFolder, as plugins/StatBounty. */
    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
    }

    /** Loads the plug-in that plugin.yml on the classpath names, binds its commands and permissions, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin() throws ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalStateException("plugin.yml is not on the classpath");
            }
            description = new Yaml().load(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot read plugin.yml", e);
        }
        String name = String.valueOf(description.get("name"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main")))
                .getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name));
        Map<String, Map<String, Object>> declared =
                (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((command, properties) -> commands.put(command.toLowerCase(Locale.ROOT), new PluginCommand(
                properties == null ? "" : String.valueOf(properties.getOrDefault("usage", "")), plugin)));
        Map<String, Map<String, Object>> permissions =
                (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
        permissions.forEach((permission, properties) -> permissionDefaults.put(permission,
                properties == null ? "op" : String.valueOf(properties.getOrDefault("default", "op"))));
        plugins.add(plugin);
        logger.info("Enabling " + name + " v" + description.get("version"));
        plugin.onEnable();
        return plugin;
    }

    /** Disables every loaded plug-in, as the server does when it stops. */
    public void shutdown() {
        for (JavaPlugin plugin : plugins) {
            logger.info("Disabling " + plugin.getName());
            plugin.onDisable();
        }
        plugins.clear();
    }

    /** Advances the server by one tick of the 20 a second. */
    public void tick() {
        scheduler.tick();
    }

    public long getCurrentTick() {
        return scheduler.getCurrentTick();
    }

    /** A player connects: the server remembers them from now on and fires PlayerJoinEvent. */
    public Player join(String name) {
        Player player = knownPlayers.computeIfAbsent(offlineUuid(name), id -> new Player(this, id, name));
        onlinePlayers.put(player.getUniqueId(), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** A player disconnects: PlayerQuitEvent fires while they are still online. */
    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        onlinePlayers.remove(player.getUniqueId());
    }

    /** The UUID an offline-mode server gives a name. */
    private static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Known players live only in this object's memory and are forgotten when the process ends,
     * unlike a real server, which keeps player data in the world's files and still reports them as
     * having played after a restart.
     */
    public boolean hasPlayedBefore(UUID id) {
        return knownPlayers.containsKey(id);
    }

    public boolean isOnline(UUID id) {
        return onlinePlayers.containsKey(id);
    }

    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(onlinePlayers.values());
    }

    /**
     * Only a case-insensitive match of the whole name finds a player here, whereas Bukkit's
     * getPlayer(String) also accepts a name prefix and picks the closest online match, so a
     * shortened name gives null in this stub.
     */
    public Player getPlayer(String name) {
        for (Player player : onlinePlayers.values()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public Player getPlayer(UUID id) {
        return onlinePlayers.get(id);
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        for (Player player : knownPlayers.values()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return new Player(this, offlineUuid(name), name);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player known = knownPlayers.get(id);
        return known != null ? known : new Player(this, id, null);
    }

    /** Follows the permission's plugin.yml default: true, false, op or not op; undeclared ones are op-only. */
    public boolean isPermittedByDefault(String permission, boolean op) {
        switch (permissionDefaults.getOrDefault(permission, "op").toLowerCase(Locale.ROOT)) {
            case "true":
                return true;
            case "false":
                return false;
            case "not op":
            case "!op":
                return !op;
            default:
                return op;
        }
    }

    /**
     * Every online player gets the message here, with no check of the broadcast permission that
     * Bukkit applies to recipients.
     */
    public int broadcastMessage(String message) {
        Collection<Player> players = getOnlinePlayers();
        players.forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
        return players.size();
    }

    /** Splits a command line into label and arguments and hands it to the command's executor. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.trim();
        String[] words = (line.startsWith("/") ? line.substring(1) : line).split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = new String[words.length - 1];
        System.arraycopy(words, 1, args, 0, args.length);
        return command.execute(sender, words[0], args);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    public World getWorld() {
        return world;
    }

    public boolean addRecipe(ShapedRecipe recipe) {
        return recipes.add(recipe);
    }

    /** What the crafting grid makes under the added recipes, or null. */
    public ItemStack getCraftingResult(ItemStack[] matrix) {
        for (ShapedRecipe recipe : recipes) {
            if (recipe.matches(matrix)) {
                return recipe.getResult();
            }
        }
        return null;
    }
}
