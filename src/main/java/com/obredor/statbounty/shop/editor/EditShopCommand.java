/*
 * Handles the shop editor command. A non-player sender, or one without the statbounty.admin
 * permission, gets a message; an allowed player has the editor menu opened by the shared
 * ShopEditorManager.
 */
package com.obredor.statbounty.shop.editor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class EditShopCommand implements CommandExecutor {

    private final ShopEditorManager editorManager;

    public EditShopCommand(ShopEditorManager editorManager) {
        this.editorManager = editorManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning true in every branch, refusals included, keeps Bukkit from also sending the
        // command's usage text.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command can only be used by a player.");
            return true;
        }

        if (!sender.hasPermission("statbounty.admin")) {
            sender.sendMessage("You don't have permission to use this command.");
            return true;
        }

        editorManager.openEditorMenu(player);
        return true;
    }
}
