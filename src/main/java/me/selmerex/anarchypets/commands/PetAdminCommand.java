/*
 * Handles admin pet commands for a Bukkit server. handle checks the admin permission, then picks a
 * handler from the lowercased first argument. The give, take and level handlers each find an
 * online player by exact name and check the remaining arguments in order, stopping with a red
 * prefixed message at the first failure. Pets are created, looked up by name, deleted and
 * refreshed through the shared PetManager, while ConfigManager supplies the message prefix and
 * reloads the configuration.
 */
package me.selmerex.anarchypets.commands;

import java.util.Optional;

import me.selmerex.anarchypets.api.PetData;
import me.selmerex.anarchypets.api.PetType;
import me.selmerex.anarchypets.managers.PetManager;
import me.selmerex.anarchypets.storage.ConfigManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Implementation of admin sub-commands:
 * <ul>
 *   <li>{@code /pet give <o'yinchi> <pet>} – Gives a pet to a player.</li>
 *   <li>{@code /pet take <o'yinchi> <pet>} – Takes a pet from a player.</li>
 *   <li>{@code /pet level <set|add> <o'yinchi> <pet_nomi> <qiymat>} – Sets or adds
 *   levels to a player's pet.</li>
 *   <li>{@code /pet reload} – Reloads {@code config.yml}.</li>
 * </ul>
 */
public class PetAdminCommand {

    /**
     * Supplies the chat prefix for every reply and is reloaded by the reload subcommand.
     */
    private final ConfigManager configManager;
    /**
     * Owns pet records; every create, lookup, delete and refresh goes through it.
     */
    private final PetManager petManager;

    public PetAdminCommand(ConfigManager configManager, PetManager petManager) {
        this.configManager = configManager;
        this.petManager = petManager;
    }

    /**
     * Handles admin sub-commands dispatching based on the first argument.
     *
     * @param sender The sender executing the command.
     * @param args   The command arguments.
     */
    public void handle(CommandSender sender, String[] args) {
        // The permission check runs before the empty-argument check, so a sender without
        // permission is refused even when no subcommand is given.
        if (!sender.hasPermission("anarchypets.admin")) {
            sender.sendMessage(configManager.getPrefix() + ChatColor.RED + "Sizda ruxsat yo'q.");
            return;
        }
        // With no subcommand the method returns silently and sends no message.
        if (args.length == 0) {
            return;
        }
        // Only the subcommand is lowercased, so "GIVE" and "give" both match, while player and pet
        // names keep their case.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "give" -> handleGive(sender, args);
            case "take" -> handleTake(sender, args);
            case "level" -> handleLevel(sender, args);
            case "reload" -> handleReload(sender);
            default -> sender.sendMessage(configManager.getPrefix() + ChatColor.RED + "Noma'lum admin buyrug'i.");
        }
    }

    /**
     * Gives a pet of the given type directly to an online player.
     */
    private void handleGive(CommandSender sender, String[] args) {
        // args[0] is the subcommand, so a player name and a pet type need at least three entries;
        // any extra entries are ignored.
        if (args.length < 3) {
            sender.sendMessage(configManager.getPrefix() + ChatColor.RED + "Foydalanish: /pet give <o'yinchi> <pet>");
            return;
        }
        // getPlayerExact matches only an online player with exactly this name, so offline players
        // cannot be given pets here.
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(configManager.getPrefix() + ChatColor.RED + "O'yinchi online emas: " + args[1]);
            return;
        }
        // fromString yields null for an unknown type name, and that is checked before any pet is
        // created.
        PetType type = PetType.fromString(args[2]);
        if (type == null) {
            sender.sendMessage(configManager.getPrefix() + ChatColor.RED + "Noma'lum pet turi: " + args[2]);
            return;
        }
        petManager.createPet(target.getUniqueId(), type);
        sender.sendMessage(configManager.getPrefix() + ChatColor.GREEN + target.getName() + " ga "
                + type.getDisplayName() + " berildi.");
        target.sendMessage(configManager.getPrefix() + ChatColor.GREEN
                + "Sizga " + type.getDisplayName() + " berildi!");
    }

    /**
     * Removes a pet, found by its name, from an online player.
     */
    private void handleTake(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sender.sendMessage(configManager.getPrefix() + ChatColor.RED + "Foydalanish: /pet take <o'yinchi> <pet_nomi>");
            return;
        }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(configManager.getPrefix() + ChatColor.RED + "O'yinchi online emas: " + args[1]);
            return;
        }
        // The lookup is by pet name within this player's pets, not by type, and args[2] is echoed
        // in both replies.
        Optional<PetData> maybeData = petManager.getPetByName(target.getUniqueId(), args[2]);
        if (maybeData.isEmpty()) {
            sender.sendMessage(configManager.getPrefix() + ChatColor.RED + "Pet topilmadi: " + args[2]);
            return;
        }
        petManager.deletePet(maybeData.get());
        sender.sendMessage(configManager.getPrefix() + ChatColor.GREEN + args[2] + " "
                + target.getName() + " dan olib qo'yildi.");
        target.sendMessage(configManager.getPrefix() + ChatColor.RED + "Sizning " + args[2] + " petingiz olib qo'yildi.");
    }

    /**
     * Sets or increments the target pet's current level.
     */
    private void handleLevel(CommandSender sender, String[] args) {
        // Five entries are needed: subcommand, mode, player, pet name and value, for example
        // "level add Steve Rex 3".
        if (args.length < 5) {
            sender.sendMessage(configManager.getPrefix() + ChatColor.RED + "Foydalanish: /pet level <set|add> <o'yinchi> <pet_nomi> <qiymat>");
            return;
        }
        // The mode is checked only after the player, pet and number checks pass, so a bad mode
        // with an offline player reports the player error instead.
        String mode = args[1].toLowerCase();
        Player target = Bukkit.getPlayerExact(args[2]);
        if (target == null) {
            sender.sendMessage(configManager.getPrefix() + ChatColor.RED + "O'yinchi online emas: " + args[2]);
            return;
        }
        Optional<PetData> maybeData = petManager.getPetByName(target.getUniqueId(), args[3]);
        if (maybeData.isEmpty()) {
            sender.sendMessage(configManager.getPrefix() + ChatColor.RED + "Pet topilmadi: " + args[3]);
            return;
        }
        int value;
        try {
            value = Integer.parseInt(args[4]);
        } catch (NumberFormatException e) {
            sender.sendMessage(configManager.getPrefix() + ChatColor.RED + "Raqam noto'g'ri: " + args[4]);
            return;
        }
        PetData data = maybeData.get();
        // Starter types cap at 5 and others at 10, and the level is clamped to the range from 1 to
        // cap. For example, a non-starter at level 8 given "add 5" ends at min(10, 13) = 10, and
        // "set -2" ends at max(1, -2) = 1.
        int cap = data.getType().isStarter() ? 5 : 10;
        if (mode.equals("set")) {
            data.setLevel(Math.max(1, Math.min(cap, value)));
        } else if (mode.equals("add")) {
            data.setLevel(Math.max(1, Math.min(cap, data.getLevel() + value)));
        } else {
            sender.sendMessage(configManager.getPrefix() + ChatColor.RED + "level set yoki level add ishlating.");
            return;
        }
        // The name and attributes are refreshed only when the mode was valid, so the shown name
        // and stats follow the new level.
        petManager.refreshCustomName(data);
        petManager.refreshAttributes(data);
        // The reply reads the level back from data, so it shows the clamped value rather than the
        // typed one.
        sender.sendMessage(configManager.getPrefix() + ChatColor.GREEN + data.getCustomName()
                + " levi endi: " + data.getLevel());
    }

    /**
     * The permission was already checked in handle. The prefix in the reply is read after reload
     * has run.
     */
    private void handleReload(CommandSender sender) {
        configManager.reload();
        sender.sendMessage(configManager.getPrefix() + ChatColor.GREEN + "config.yml qayta yuklandi.");
    }
}
