// Stand-in for the Bukkit API (stubs/): only what StatBounty calls, written from those calls.
package org.bukkit.command;

/** Whoever runs a command: the console or a player. */
public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String permission);
}
