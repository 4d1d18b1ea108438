package com.obredor.statbounty;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Enables StatBounty on the stand-in server as the start command does, with its data in a
 * temporary folder, and acts as the server does: players join, commands are dispatched, ticks pass.
 */
abstract class PluginTestBase {

    /** Another plug-in that cancels every block break and every hit, as a protected area does. */
    public static class Protection implements Listener {
        @EventHandler
        public void onBreak(BlockBreakEvent event) {
            event.setCancelled(true);
        }

        @EventHandler
        public void onHit(EntityDamageByEntityEvent event) {
            event.setCancelled(true);
        }
    }

    @TempDir
    Path folder;

    Server server;
    StatBounty plugin;
    ConsoleCommandSender console;

    @BeforeEach
    void startServer() throws Exception {
        startServer(folder);
    }

    void startServer(Path root) throws Exception {
        server = new Server(root.resolve("plugins").toFile());
        plugin = (StatBounty) server.loadPlugin();
        console = server.getConsoleSender();
    }

    @AfterEach
    void stopServer() {
        server.shutdown();
    }

    /** Stops the server and starts a new one on the same data folder. */
    void restart() throws Exception {
        server.shutdown();
        startServer(folder);
    }

    void protect() {
        server.getPluginManager().registerEvents(new Protection(), plugin);
    }

    Player join(String name) {
        return server.join(name);
    }

    Player joinOp(String name) {
        Player player = server.join(name);
        player.setOp(true);
        return player;
    }

    /** Runs a command line as the sender and returns what it was sent meanwhile, without colours. */
    List<String> run(CommandSender sender, String commandLine) {
        return during(sender, () -> server.dispatchCommand(sender, commandLine));
    }

    /** What the sender was sent while the action ran, without colours. */
    static List<String> during(CommandSender sender, Runnable action) {
        List<String> all = messages(sender);
        int before = all.size();
        action.run();
        return strip(all.subList(before, all.size()));
    }

    String last(CommandSender sender) {
        List<String> all = messages(sender);
        return all.isEmpty() ? null : ChatColor.stripColor(all.get(all.size() - 1));
    }

    static List<String> messages(CommandSender sender) {
        return sender instanceof Player player ? player.getMessages() : ((ConsoleCommandSender) sender).getMessages();
    }

    static Inventory top(Player player) {
        return player.getOpenInventory().getTopInventory();
    }

    static List<String> lore(ItemStack item) {
        return strip(item.getItemMeta().getLore());
    }

    static List<String> strip(List<String> lines) {
        List<String> out = new ArrayList<>();
        lines.forEach(line -> out.add(ChatColor.stripColor(line)));
        return out;
    }

    /** A player's balance as an admin reads it with /statbounty points. */
    int points(Player player) {
        String line = run(console, "statbounty points " + player.getName()).get(0);
        return Integer.parseInt(line.replaceAll("\\D+", " ").trim().split(" ")[0]);
    }

    /** A player's balance as playerdata.yml holds it, or -1 when it holds none. */
    int saved(Player player) {
        return readData("playerdata.yml").getInt("players." + player.getUniqueId() + ".points", -1);
    }

    void setPoints(Player player, int amount) {
        run(console, "statbounty set " + player.getName() + " " + amount);
    }

    void ticks(long count) {
        for (long i = 0; i < count; i++) {
            server.tick();
        }
    }

    File dataFile(String name) {
        return new File(plugin.getDataFolder(), name);
    }

    YamlConfiguration readData(String name) {
        return YamlConfiguration.loadConfiguration(dataFile(name));
    }
}
