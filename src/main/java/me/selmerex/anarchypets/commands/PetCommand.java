/*
 * Runs the /pet command for players and admins. Admin subcommands go straight to the admin handler
 * before the sender type or permission is checked. Every other path needs a Player with
 * anarchypets.use: with no arguments the main GUI opens, and otherwise the lowercased first
 * argument picks a handler that receives the remaining arguments. Most handlers find one of the
 * player's pets by name through resolve, check level or state gates in a fixed order, and then act
 * through the pet, AI, evolution and holder managers. Each branch returns true, so Bukkit never
 * prints the command's usage text.
 */
package me.selmerex.anarchypets.commands;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import me.selmerex.anarchypets.ai.PetAIBrain;
import me.selmerex.anarchypets.api.PetData;
import me.selmerex.anarchypets.api.PetHolder;
import me.selmerex.anarchypets.api.PetMode;
import me.selmerex.anarchypets.gui.PetMainGUI;
import me.selmerex.anarchypets.gui.PetShopGUI;
import me.selmerex.anarchypets.managers.PetAIManager;
import me.selmerex.anarchypets.managers.PetEvolutionManager;
import me.selmerex.anarchypets.managers.PetHolderManager;
import me.selmerex.anarchypets.managers.PetManager;
import me.selmerex.anarchypets.storage.ConfigManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * /pet asosiy buyrug'i. Bo'sh ishlatilsa - GUI, aks holda sub-buyruqlar.
 */
public class PetCommand implements CommandExecutor {

    /**
     * Matched against the lowercased first argument, so "/pet GIVE" also counts as an admin
     * subcommand.
     */
    private static final Set<String> ADMIN_SUBCOMMANDS = Set.of("give", "take", "level", "reload");

    private final ConfigManager configManager;
    private final PetManager petManager;
    private final PetHolderManager holderManager;
    private final PetEvolutionManager evolutionManager;
    private final PetAIBrain aiBrain;
    private final PetAIManager aiManager;
    private final PetMainGUI mainGUI;
    private final PetShopGUI shopGUI;
    private final PetAdminCommand adminCommand;
    private final PetTameCommand tameCommand;

    public PetCommand(ConfigManager configManager, PetManager petManager, PetHolderManager holderManager,
                      PetEvolutionManager evolutionManager, PetAIBrain aiBrain, PetAIManager aiManager,
                      PetMainGUI mainGUI, PetShopGUI shopGUI, PetAdminCommand adminCommand, PetTameCommand tameCommand) {
        this.configManager = configManager;
        this.petManager = petManager;
        this.holderManager = holderManager;
        this.evolutionManager = evolutionManager;
        this.aiBrain = aiBrain;
        this.aiManager = aiManager;
        this.mainGUI = mainGUI;
        this.shopGUI = shopGUI;
        this.adminCommand = adminCommand;
        this.tameCommand = tameCommand;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Runs before the Player and anarchypets.use checks, so the console can reach these
        // subcommands; any permission check for them is left to the admin handler.
        if (args.length > 0 && ADMIN_SUBCOMMANDS.contains(args[0].toLowerCase())) {
            adminCommand.handle(sender, args);
            return true;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage("Bu buyruq faqat o'yinchilar uchun.");
            return true;
        }
        // Only the player subcommands and the GUI need this permission; the admin set above has
        // already been handled.
        if (!player.hasPermission("anarchypets.use")) {
            player.sendMessage(configManager.getPrefix() + ChatColor.RED + "Sizda ruxsat yo'q.");
            return true;
        }

        if (args.length == 0) {
            mainGUI.open(player);
            return true;
        }

        String sub = args[0].toLowerCase();
        // Drops the subcommand word, so "/pet name Rex Max" gives sub "name" and rest ["Rex",
        // "Max"]. A bare "/pet summon" gives an empty array, which is why each handler checks
        // rest.length itself.
        String[] rest = args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[0];

        // "s", "d" and "evac" are short aliases that share a handler with the full word. Anything
        // unmatched only gets the unknown-command message.
        switch (sub) {
            case "summon", "s" -> handleSummon(player, rest);
            case "dismiss", "d" -> handleDismiss(player, rest);
            case "ride" -> handleRide(player, rest);
            case "name" -> handleName(player, rest);
            case "mode" -> handleMode(player, rest);
            case "fly" -> handleFly(player, rest);
            case "target" -> handleTarget(player);
            case "list" -> handleList(player);
            case "tame" -> tameCommand.handle(player, rest);
            case "buy" -> shopGUI.open(player);
            case "sethome" -> handleSetHome(player);
            case "evacuate", "evac" -> handleEvacuate(player);
            case "heal" -> handleHeal(player, rest);
            case "return" -> handleReturn(player, rest);
            case "release" -> handleRelease(player, rest);
            case "levelup" -> handleLevelUp(player, rest);
            case "boost" -> handleBoost(player);
            default -> player.sendMessage(configManager.getPrefix() + ChatColor.RED + "Noma'lum buyruq. /pet yozib GUI'ni oching.");
        }
        return true;
    }

    /** Eganing petini nomi bo'yicha topadi. Topilmasa va sendErrorIfMissing bo'lsa - xabar yuboradi. */
    private Optional<PetData> resolve(Player player, String name, boolean sendErrorIfMissing) {
        // Looks the pet up by the owner's UUID and the given name, so a player can only reach
        // their own pets here. Every call site passes true, so a miss always tells the player the
        // name.
        Optional<PetData> data = petManager.getPetByName(player.getUniqueId(), name);
        if (data.isEmpty() && sendErrorIfMissing) {
            player.sendMessage(configManager.getPrefix() + ChatColor.RED + "Sizda bunday pet yo'q: " + name);
        }
        return data;
    }

    private void handleSummon(Player player, String[] args) {
        if (args.length < 1) {
            player.sendMessage(configManager.getPrefix() + ChatColor.RED + "Foydalanish: /pet summon <nomi>");
            return;
        }
        Optional<PetData> maybeData = resolve(player, args[0], true);
        if (maybeData.isEmpty()) return;
        PetData data = maybeData.get();

        // Counts the owner's pets that are out right now and compares that count with the holder's
        // slot count. For example, with 2 slots and 2 pets already spawned, the summon is refused
        // before petManager.summon is called.
        long spawnedCount = petManager.getPetsForOwner(player.getUniqueId()).stream()
                .filter(petManager::isSpawned).count();
        int slots = holderManager.getSlots(player.getUniqueId());
        if (spawnedCount >= slots) {
            player.sendMessage(configManager.getPrefix() + ChatColor.RED + "Barcha Pet Holder slotlaringiz band! (" + slots + ")");
            return;
        }
        // summon reports success as a boolean, so every failure reason gets the same generic
        // message.
        if (petManager.summon(data, player.getLocation())) {
            player.sendMessage(configManager.getPrefix() + ChatColor.GREEN + data.getCustomName() + " chaqirildi!");
        } else {
            player.sendMessage(configManager.getPrefix() + ChatColor.RED
                    + "Hozir chaqirib bo'lmaydi (davolanmoqda, tashlab ketgan yoki chunk yuklanmagan).");
        }
    }

    private void handleRide(Player player, String[] args) {
        if (args.length < 1) {
            player.sendMessage(configManager.getPrefix() + ChatColor.RED + "Foydalanish: /pet ride <nomi>");
            return;
        }
        Optional<PetData> maybeData = resolve(player, args[0], true);
        if (maybeData.isEmpty()) return;
        PetData data = maybeData.get();
        // The gates run in this order: rideable type, then level 7 or higher, then the pet is
        // spawned, then the player is not already riding something. The first gate that fails is
        // the only one reported.
        if (!data.getType().isRideable()) {
            player.sendMessage(configManager.getPrefix() + ChatColor.RED + "Bu pet turiga minib bo'lmaydi.");
            return;
        }
        if (data.getLevel() < 7) {
            player.sendMessage(configManager.getPrefix() + ChatColor.RED + "Minish 7-levelda ochiladi (hozir: " + data.getLevel() + ").");
            return;
        }
        if (!petManager.isSpawned(data)) {
            player.sendMessage(configManager.getPrefix() + ChatColor.RED + "Avval petni chaqiring: /pet summon " + data.getCustomName());
            return;
        }
        if (player.getVehicle() != null) {
            player.sendMessage(configManager.getPrefix() + ChatColor.RED + "Avval hozirgi minganingizdan tushing (Shift).");
            return;
        }
        // Reached only after isSpawned returned true, which is the case where a live entity is
        // looked up for this pet.
        LivingEntity mount = petManager.getLiveEntity(data);
        // Bukkit's addPassenger returns false when mounting does not happen, so the player is told
        // to retry instead of being left unmounted without a message.
        if (mount.addPassenger(player)) {
            player.sendMessage(configManager.getPrefix() + ChatColor.GREEN + data.getCustomName() + " ustiga mindingiz!");
        } else {
            player.sendMessage(configManager.getPrefix() + ChatColor.RED + "Minib bo'lmadi, qayta urinib ko'ring.");
        }
    }

    private void handleDismiss(Player player, String[] args) {
        // With a name, that one pet is despawned without first checking whether it is spawned.
        // Without a name, only the owner's spawned pets are despawned, and the count reports how
        // many there were.
        if (args.length >= 1) {
            resolve(player, args[0], true).ifPresent(data -> {
                petManager.despawn(data);
                player.sendMessage(configManager.getPrefix() + data.getCustomName() + " qaytarildi.");
            });
        } else {
            int count = 0;
            for (PetData data : petManager.getPetsForOwner(player.getUniqueId())) {
                if (petManager.isSpawned(data)) {
                    petManager.despawn(data);
                    count++;
                }
            }
            player.sendMessage(configManager.getPrefix() + ChatColor.GREEN + count + " ta pet qaytarildi.");
        }
    }

    private void handleName(Player player, String[] args) {
        if (args.length < 2) {
            player.sendMessage(configManager.getPrefix() + ChatColor.RED + "Foydalanish: /pet name <eski> <yangi>");
            return;
        }
        Optional<PetData> maybeData = resolve(player, args[0], true);
        if (maybeData.isEmpty()) return;
        // Runs after resolve, so an unknown old name is reported before a too-long new one. Only
        // args[1] becomes the name, so any further words are ignored and a name with spaces cannot
        // be set.
        if (args[1].length() > 24) {
            player.sendMessage(configManager.getPrefix() + ChatColor.RED + "Ism juda uzun (max 24).");
            return;
        }
        PetData data = maybeData.get();
        data.setCustomName(args[1]);
        // Called after setCustomName so that the manager works from the updated name.
        petManager.refreshCustomName(data);
        player.sendMessage(configManager.getPrefix() + ChatColor.GREEN + "Endi bu pet: " + args[1]);
    }

    private void handleMode(Player player, String[] args) {
        if (args.length < 2) {
            player.sendMessage(configManager.getPrefix() + ChatColor.RED
                    + "Foydalanish: /pet mode <nomi> <passive|aggressive|support>");
            return;
        }
        Optional<PetData> maybeData = resolve(player, args[0], true);
        if (maybeData.isEmpty()) return;
        PetData data = maybeData.get();
        // A null return means the text matched no mode, which gives the list of valid choices.
        PetMode mode = PetMode.fromString(args[1]);
        if (mode == null) {
            player.sendMessage(configManager.getPrefix() + ChatColor.RED + "Rejim: passive, aggressive yoki support.");
            return;
        }
        // Passive has no level gate. Aggressive needs level 3. Support has to pass both checks: a
        // level 4 pet asking for support clears the level 3 gate and then fails the level 5 gate.
        if (mode != PetMode.PASSIVE && data.getLevel() < 3) {
            player.sendMessage(configManager.getPrefix() + ChatColor.RED + "Bu rejim 3-levelda ochiladi.");
            return;
        }
        if (mode == PetMode.SUPPORT && data.getLevel() < 5) {
            player.sendMessage(configManager.getPrefix() + ChatColor.RED + "Support rejimi 5-levelda ochiladi.");
            return;
        }
        data.setMode(mode);
        player.sendMessage(configManager.getPrefix() + ChatColor.GREEN + data.getCustomName()
                + " rejimi: " + mode.getDisplayName());
    }

    private void handleFly(Player player, String[] args) {
        PetData data;
        // A named pet is used as given. Without a name, the pet is taken from the entity the
        // player is currently riding, if that entity maps to a pet.
        if (args.length >= 1) {
            Optional<PetData> maybeData = resolve(player, args[0], true);
            if (maybeData.isEmpty()) return;
            data = maybeData.get();
        } else {
            Entity vehicle = player.getVehicle();
            Optional<PetData> maybeData = vehicle != null ? petManager.getPetByEntity(vehicle) : Optional.empty();
            if (maybeData.isEmpty()) {
                player.sendMessage(configManager.getPrefix() + ChatColor.RED
                        + "Avval minadigan petingizni belgilang: /pet fly <nomi>");
                return;
            }
            data = maybeData.get();
        }
        // Flight needs both a fly-capable type and level 7. Either one failing gives the same
        // message.
        if (!data.getType().isFlyCapable() || data.getLevel() < 7) {
            player.sendMessage(configManager.getPrefix() + ChatColor.RED
                    + "Bu pet 7-levelgacha yoki parvoz qobiliyatisiz uchira olmaydi.");
            return;
        }
        // The player must be sitting on this pet's live entity. Riding some other pet or entity is
        // rejected even if this pet is spawned.
        if (!petManager.isSpawned(data) || player.getVehicle() == null
                || !player.getVehicle().equals(petManager.getLiveEntity(data))) {
            player.sendMessage(configManager.getPrefix() + ChatColor.RED + "Avval petni chaqirib, uning ustiga o'tiring.");
            return;
        }
        // Toggles the flying flag that the AI manager keeps per pet id, so running the same
        // command twice switches flight on and then off again.
        boolean newState = !aiManager.isFlying(data.getPetId());
        aiManager.setFlying(data.getPetId(), newState);
        player.sendMessage(configManager.getPrefix()
                + (newState ? ChatColor.GREEN + "Parvoz yoqildi!" : ChatColor.YELLOW + "Parvoz o'chirildi."));
    }

    private void handleTarget(Player player) {
        // Looks for the entity the player is aiming at within 20 blocks. A null result also fails
        // the instanceof test, so aiming at nothing and aiming at a non-living entity give the
        // same message.
        Entity target = player.getTargetEntity(20);
        if (!(target instanceof LivingEntity)) {
            player.sendMessage(configManager.getPrefix() + ChatColor.RED + "Nishon topilmadi.");
            return;
        }
        // Passes the target to the AI manager as if the owner had been attacked by it, so the
        // pets' reaction comes from that manager.
        aiManager.notifyOwnerAttacked(player, target);
        player.sendMessage(configManager.getPrefix() + ChatColor.GREEN + "Petlaringiz nishonga yo'naltirildi.");
    }

    private void handleList(Player player) {
        List<PetData> pets = petManager.getPetsForOwner(player.getUniqueId());
        if (pets.isEmpty()) {
            player.sendMessage(configManager.getPrefix() + ChatColor.GRAY + "Sizda hali pet yo'q.");
            return;
        }
        player.sendMessage(configManager.getPrefix() + ChatColor.AQUA + "Sizning petlaringiz (" + pets.size() + "):");
        for (PetData data : pets) {
            // The first matching state wins: abandoned, then ownerless, then injured, then
            // spawned, and otherwise the pet is at home. A pet that is both abandoned and injured
            // is shown only as abandoned.
            String status = data.isAbandoned() ? ChatColor.RED + "tashlab ketgan"
                    : data.isOwnerless() ? ChatColor.GRAY + "egasiz"
                    : data.isInjured() ? ChatColor.YELLOW + "davolanmoqda"
                    : petManager.isSpawned(data) ? ChatColor.GREEN + "chaqirilgan"
                    : ChatColor.WHITE + "uyda";
            player.sendMessage(ChatColor.GRAY + " - " + ChatColor.LIGHT_PURPLE + data.getCustomName()
                    + ChatColor.GRAY + " [" + data.getType().getDisplayName() + ", Lv." + data.getLevel()
                    + ", " + status + ChatColor.GRAY + "]");
        }
    }

    private void handleSetHome(Player player) {
        // Stores the player's current location as the safe home, replacing any earlier one.
        // Evacuate uses this point.
        holderManager.setSafeHome(player.getUniqueId(), player.getLocation());
        player.sendMessage(configManager.getPrefix() + ChatColor.GREEN + "Xavfsiz uy nuqtasi belgilandi.");
    }

    private void handleEvacuate(Player player) {
        PetHolder holder = holderManager.getHolder(player.getUniqueId());
        // Without a stored safe home there is nowhere to send the pets, so nothing is moved.
        if (!holder.hasSafeHome()) {
            player.sendMessage(configManager.getPrefix() + ChatColor.RED + "Avval /pet sethome bilan uy belgilang.");
            return;
        }
        int moved = 0;
        // Only spawned pets have a live entity to teleport. Pets at home are skipped and are not
        // included in the count.
        for (PetData data : petManager.getPetsForOwner(player.getUniqueId())) {
            if (petManager.isSpawned(data)) {
                petManager.getLiveEntity(data).teleport(holder.getSafeHome());
                moved++;
            }
        }
        player.sendMessage(configManager.getPrefix() + ChatColor.GREEN + moved + " ta pet xavfsiz joyga ko'chirildi.");
    }

    private void handleHeal(Player player, String[] args) {
        // Looks only within 15 blocks of the player and takes the first ownerless pet found. Other
        // ownerless pets nearby are left alone until the command is run again.
        petManager.findWithinRadius(player.getLocation(), 15.0).stream()
                .filter(PetData::isOwnerless)
                .findFirst()
                .ifPresentOrElse(data -> {
                    // The brain decides whether the healed pet stays loyal to its old owner or
                    // bonds with the healer. Only the second case transfers ownership through
                    // claimWildPet.
                    PetAIBrain.LoyaltyVerdict verdict = aiBrain.decideOnStrangerHeal(data, player.getUniqueId());
                    if (verdict == PetAIBrain.LoyaltyVerdict.STAYS_LOYAL_TO_OLD_OWNER) {
                        aiBrain.honestlyReturnToOldOwner(data);
                        player.sendMessage(configManager.getPrefix() + ChatColor.YELLOW
                                + data.getCustomName() + " sizni tanimadi va eski egasini sog'indi.");
                    } else {
                        aiBrain.bondWithNewOwner(data, player.getUniqueId());
                        petManager.claimWildPet(data, player.getUniqueId());
                        player.sendMessage(configManager.getPrefix() + ChatColor.GREEN
                                + data.getCustomName() + " endi sizga sodiq!");
                    }
                    // The injured flag is cleared whichever way the verdict went, so healing
                    // always ends the pet's injury even when it returns to its old owner.
                    data.setInjured(false);
                }, () -> player.sendMessage(configManager.getPrefix() + ChatColor.RED
                        + "Yaqin atrofda egasiz pet topilmadi."));
    }

    private void handleReturn(Player player, String[] args) {
        if (args.length < 2) {
            player.sendMessage(configManager.getPrefix() + ChatColor.RED
                    + "Foydalanish: /pet return <pet_nomi> <oldingi_egasi>");
            return;
        }
        // The old owner must be online, named exactly, and be the last owner in the pet's
        // history, whom honestlyReturnToOldOwner gives it to. The pet name below is matched
        // case-insensitively.
        Player oldOwner = Bukkit.getPlayerExact(args[1]);
        // getPlayerExact returns null for offline players and for names that do not match exactly,
        // and both cases end here.
        if (oldOwner == null) {
            player.sendMessage(configManager.getPrefix() + ChatColor.RED + "O'yinchi online emas: " + args[1]);
            return;
        }
        // Searches the same 15-block radius as heal, but the pet must also be ownerless, carry the
        // given name and have the old owner as the last entry in its history.
        petManager.findWithinRadius(player.getLocation(), 15.0).stream()
                .filter(d -> d.isOwnerless() && d.getCustomName().equalsIgnoreCase(args[0])
                        && oldOwner.getUniqueId().equals(d.getOwnerHistory().get(d.getOwnerHistory().size() - 1)))
                .findFirst()
                .ifPresentOrElse(data -> {
                    aiBrain.honestlyReturnToOldOwner(data);
                    // Clears the injured flag after the return, just as heal does.
                    data.setInjured(false);
                    player.sendMessage(configManager.getPrefix() + ChatColor.GREEN + "Halollik bilan qaytarildi!");
                    // The old owner also gets a message naming the returner, which is why that
                    // player must be online.
                    oldOwner.sendMessage(configManager.getPrefix() + ChatColor.GREEN + player.getName()
                            + " sizga " + data.getCustomName() + " ni halollik bilan qaytardi!");
                }, () -> player.sendMessage(configManager.getPrefix() + ChatColor.RED
                        + "Yaqin atrofda mos pet topilmadi."));
    }

    private void handleRelease(Player player, String[] args) {
        if (args.length < 1) {
            player.sendMessage(configManager.getPrefix() + ChatColor.RED + "Foydalanish: /pet release <nomi>");
            return;
        }
        resolve(player, args[0], true).ifPresent(data -> {
            // deletePet removes the pet itself. The stored name is read afterwards, only to build
            // the message.
            petManager.deletePet(data);
            player.sendMessage(configManager.getPrefix() + ChatColor.YELLOW
                    + data.getCustomName() + " tabiatga qo'yib yuborildi.");
        });
    }

    private void handleLevelUp(Player player, String[] args) {
        if (args.length < 1) {
            player.sendMessage(configManager.getPrefix() + ChatColor.RED + "Foydalanish: /pet levelup <nomi>");
            return;
        }
        Optional<PetData> maybeData = resolve(player, args[0], true);
        if (maybeData.isEmpty()) return;
        PetData data = maybeData.get();
        // attemptLevelUp reports through a boolean whether the XP and the level cap allowed the
        // step. The name and attributes are refreshed only on success, so the live entity reflects
        // the new level.
        if (evolutionManager.attemptLevelUp(data)) {
            petManager.refreshCustomName(data);
            petManager.refreshAttributes(data);
            player.sendMessage(configManager.getPrefix() + ChatColor.GREEN + data.getCustomName()
                    + " Level " + data.getLevel() + " ga ko'tarildi!");
        } else {
            player.sendMessage(configManager.getPrefix() + ChatColor.RED + "Yetarli XP yo'q yoki max levelda.");
        }
    }

    private void handleBoost(Player player) {
        player.sendMessage(configManager.getPrefix() + ChatColor.AQUA + "Boost holati:");
        for (PetData data : petManager.getPetsForOwner(player.getUniqueId())) {
            // The first matching state wins: an active boost, then a cooldown, then ready. A
            // player with no pets sees only the header line.
            String state = data.isBoostActive() ? ChatColor.GREEN + "FAOL"
                    : evolutionManager.isBoostOnCooldown(data) ? ChatColor.RED + "cooldownda"
                    : ChatColor.GRAY + "tayyor";
            player.sendMessage(ChatColor.GRAY + " - " + data.getCustomName() + ": " + state);
        }
    }
}
