/*
 * Runs the /ph command, which is for players only. With no arguments, or any first argument other
 * than "upgrade", it shows the holder's level out of the configured maximum, its slot count, and
 * either the next upgrade's token cost or a max-level notice. "upgrade" checks that a further
 * level exists, counts the player's tokens through the shop GUI, removes the cost and then has the
 * holder manager raise the level.
 */
package me.selmerex.anarchypets.commands;

import me.selmerex.anarchypets.api.PetHolder;
import me.selmerex.anarchypets.gui.PetShopGUI;
import me.selmerex.anarchypets.managers.PetHolderManager;
import me.selmerex.anarchypets.storage.ConfigManager;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /ph - "Pet Holder" buyrug'i.
 * /ph - holat + slotlar  |  /ph upgrade - levelni oshirish
 */
public class PetHolderCommand implements CommandExecutor {

    private final ConfigManager configManager;
    private final PetHolderManager holderManager;
    private final PetShopGUI shopGUI;

    public PetHolderCommand(ConfigManager configManager, PetHolderManager holderManager, PetShopGUI shopGUI) {
        this.configManager = configManager;
        this.holderManager = holderManager;
        this.shopGUI = shopGUI;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Bu buyruq faqat o'yinchilar uchun.");
            return true;
        }

        // Matched without regard to case. Any other first argument falls through to the status
        // display.
        if (args.length > 0 && args[0].equalsIgnoreCase("upgrade")) {
            upgrade(player);
            return true;
        }

        PetHolder holder = holderManager.getHolder(player.getUniqueId());
        player.sendMessage(configManager.getPrefix() + ChatColor.AQUA + "Pet Holder - Level "
                + holder.getLevel() + "/" + configManager.getHolderMaxLevel());
        player.sendMessage(ChatColor.GRAY + "Ochilgan slotlar: " + ChatColor.WHITE + holder.getSlots());
        // The same canUpgrade check decides whether a cost is shown here and whether the upgrade
        // below is allowed, so a cost is only shown when the upgrade is possible.
        if (holderManager.canUpgrade(player.getUniqueId())) {
            player.sendMessage(ChatColor.GRAY + "Keyingi levelga: " + ChatColor.GOLD
                    + holderManager.getUpgradeCost(player.getUniqueId()) + " Token"
                    + ChatColor.GRAY + " (/ph upgrade)");
        } else {
            player.sendMessage(ChatColor.GREEN + "Maksimal levelga yetdingiz!");
        }
        return true;
    }

    private void upgrade(Player player) {
        if (!holderManager.canUpgrade(player.getUniqueId())) {
            player.sendMessage(configManager.getPrefix() + ChatColor.RED + "Siz allaqachon maksimal levelda.");
            return;
        }
        int cost = holderManager.getUpgradeCost(player.getUniqueId());
        // Tokens are counted before anything is taken, so a player who is short loses nothing.
        // Removal happens before the upgrade call.
        if (shopGUI.countTokens(player) < cost) {
            player.sendMessage(configManager.getPrefix() + ChatColor.RED + "Tokeningiz yetarli emas! Kerak: " + cost);
            return;
        }
        shopGUI.removeTokens(player, cost);
        holderManager.upgrade(player.getUniqueId());
        // Reads the holder again after upgrade, so the message shows the level as the manager now
        // stores it.
        int newLevel = holderManager.getHolder(player.getUniqueId()).getLevel();
        player.sendMessage(configManager.getPrefix() + ChatColor.GREEN + "Pet Holder Level " + newLevel + " ga oshirildi!");
    }
}
