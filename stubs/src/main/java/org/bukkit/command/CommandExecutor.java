// Stand-in for the Bukkit API (stubs/): only what StatBounty calls, written from those calls.
package org.bukkit.command;

public interface CommandExecutor {
    /** Returning false makes the server send the command's plugin.yml usage. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
