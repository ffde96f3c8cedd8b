/*
 * Supplies tab-completion suggestions for the pet commands: a "petholder" command only offers
 * "upgrade", while the main command offers subcommand names at the first argument. From the second
 * argument on, a switch on the lower-cased subcommand picks a source: the sender's own pet names,
 * online player names, level modes or buyable pet type names. Every list goes through filter, so
 * suggestions are case-insensitive prefix matches of what has been typed.
 */
package me.selmerex.anarchypets.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import me.selmerex.anarchypets.api.PetData;
import me.selmerex.anarchypets.api.PetType;
import me.selmerex.anarchypets.managers.PetManager;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class PetTabCompleter implements TabCompleter {

    /**
     * Short forms such as "s" and "d" sit beside their full names so both complete; an alias also
     * has to appear in the pet-name case of the switch below to get argument completion.
     */
    private static final List<String> PLAYER_SUBCOMMANDS =
            List.of("summon", "s", "dismiss", "d", "ride", "name", "mode", "fly", "target", "list",
                    "tame", "buy", "sethome", "evacuate", "evac", "heal", "return", "release", "levelup", "boost");

    /**
     * Offered at the first argument only to senders holding anarchypets.admin.
     */
    private static final List<String> ADMIN_SUBCOMMANDS = List.of("give", "take", "level", "reload");
    private static final List<String> MODES = List.of("passive", "aggressive", "support");
    private static final List<String> LEVEL_MODES = List.of("set", "add");

    private final PetManager petManager;

    public PetTabCompleter(PetManager petManager) {
        this.petManager = petManager;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (command.getName().equalsIgnoreCase("petholder")) {
            return args.length == 1 ? filter(List.of("upgrade"), args[0]) : List.of();
        }
        // Console and other non-player senders get no suggestions, since the pet-name sources
        // depend on the sender's own UUID.
        if (!(sender instanceof Player player)) return List.of();

        if (args.length == 1) {
            List<String> options = new ArrayList<>(PLAYER_SUBCOMMANDS);
            if (sender.hasPermission("anarchypets.admin")) options.addAll(ADMIN_SUBCOMMANDS);
            return filter(options, args[0]);
        }

        // Lower-cased so "Summon" or "MODE" reach the same case as the lower-case forms.
        String sub = args[0].toLowerCase();
        return switch (sub) {
            // The second argument is one of the sender's pets; only "mode" takes a third, the
            // behaviour mode.
            case "summon", "s", "dismiss", "d", "ride", "name", "mode", "fly", "levelup", "release" -> {
                if (args.length == 2) yield filter(ownPetNames(player), args[1]);
                if (args.length == 3 && sub.equals("mode")) yield filter(MODES, args[2]);
                yield List.of();
            }
            case "give" -> {
                if (args.length == 2) yield filter(onlinePlayerNames(), args[1]);
                if (args.length == 3) yield filter(petTypeNames(), args[2]);
                yield List.of();
            }
            case "take" -> {
                if (args.length == 2) yield filter(onlinePlayerNames(), args[1]);
                if (args.length == 3) {
                    // The named player must be online under that exact name; otherwise nothing is
                    // suggested, since pet names are looked up by the owner's UUID.
                    Player target = Bukkit.getPlayerExact(args[1]);
                    yield target != null ? filter(petNamesOf(target), args[2]) : List.of();
                }
                yield List.of();
            }
            // Argument order is level <set|add> <player> <pet>, so the player name is at index 2
            // and the pet at index 3.
            case "level" -> {
                if (args.length == 2) yield filter(LEVEL_MODES, args[1]);
                if (args.length == 3) yield filter(onlinePlayerNames(), args[2]);
                if (args.length == 4) {
                    Player target = Bukkit.getPlayerExact(args[2]);
                    yield target != null ? filter(petNamesOf(target), args[3]) : List.of();
                }
                yield List.of();
            }
            // "return <pet> <old owner>": the player name is the third argument.
            case "return" -> args.length == 3 ? filter(onlinePlayerNames(), args[2]) : List.of();
            default -> List.of();
        };
    }

    private List<String> ownPetNames(Player player) { return petNamesOf(player); }

    private List<String> petNamesOf(Player player) {
        return petManager.getPetsForOwner(player.getUniqueId()).stream()
                .map(PetData::getCustomName)
                .collect(Collectors.toList());
    }

    private List<String> onlinePlayerNames() {
        return Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .collect(Collectors.toList());
    }

    /**
     * Enum constant names rather than display names are offered, skipping starter types just as
     * the shop menu does.
     */
    private List<String> petTypeNames() {
        List<String> names = new ArrayList<>();
        for (PetType type : PetType.values()) {
            if (!type.isStarter()) names.add(type.name());
        }
        return names;
    }

    /**
     * Keeps each option's own casing; an empty prefix keeps every option, and "su" keeps "summon"
     * but not "s".
     */
    private List<String> filter(List<String> options, String prefix) {
        String lower = prefix.toLowerCase();
        return options.stream().filter(o -> o.toLowerCase().startsWith(lower)).collect(Collectors.toList());
    }
}
