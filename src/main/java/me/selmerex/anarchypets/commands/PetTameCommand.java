/*
 * Starts taming on the living entity the player is looking at, leaving the taming rules to the
 * tame listener and only reporting failure when no living entity is in sight.
 */
package me.selmerex.anarchypets.commands;

import me.selmerex.anarchypets.listeners.PetTameListener;
import me.selmerex.anarchypets.storage.ConfigManager;

import org.bukkit.ChatColor;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class PetTameCommand {

    private final ConfigManager configManager;
    private final PetTameListener tameListener;

    public PetTameCommand(ConfigManager configManager, PetTameListener tameListener) {
        this.configManager = configManager;
        this.tameListener = tameListener;
    }

    public void handle(Player player, String[] args) {
        // Looks at most 10 blocks along the line of sight; a null result and a non-living entity
        // both fall through to the error message.
        Entity target = player.getTargetEntity(10);
        if (target instanceof LivingEntity livingTarget) {
            tameListener.attemptStartTaming(player, livingTarget);
            return;
        }
        player.sendMessage(configManager.getPrefix() + ChatColor.RED
                + "Qarab turgan joyingizda pet topilmadi.");
    }
}
