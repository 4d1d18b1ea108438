// Stand-in for the Minecraft server (stubs/): the console prints what it is sent, without colour
// codes, and keeps it for whoever reads it back.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;

public class ConsoleCommandSender implements CommandSender {
    private final List<String> messages = new ArrayList<>();

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println(ChatColor.stripColor(message));
    }

    /** The console has every permission. */
    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    /** Everything sent to the console, oldest first. */
    public List<String> getMessages() {
        return messages;
    }
}
