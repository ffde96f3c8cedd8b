package me.selmerex.anarchypets.listeners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import me.selmerex.anarchypets.AnarchyPets;
import me.selmerex.anarchypets.api.PetData;
import me.selmerex.anarchypets.managers.PetManager;
import me.selmerex.anarchypets.storage.ConfigManager;
import me.selmerex.anarchypets.storage.DatabaseManager;

import org.bukkit.ChatColor;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

/**
 * Timed taming of wild pets started by /pet tame, and feeding owned pets by right-clicking them
 * with food.
 */
public class PetTameListener implements Listener {

    /** How long one feeding keeps a pet fed, and so willing to fight for its owner. */
    private static final long FEED_DURATION_MILLIS = 30L * 60L * 1000L;

    private final AnarchyPets plugin;
    private final ConfigManager configManager;
    private final PetManager petManager;
    private final DatabaseManager databaseManager;
    private final Random random = new Random();

    /**
     * Keyed by pet id, so a pet can only be tamed by one player at a time. Only touched on the
     * server thread (command, timer), so a plain map is enough.
     */
    private final Map<UUID, Taming> tamings = new HashMap<>();

    private BukkitTask task;

    public PetTameListener(AnarchyPets plugin, ConfigManager configManager, PetManager petManager,
                           DatabaseManager databaseManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.petManager = petManager;
        this.databaseManager = databaseManager;
    }

    public void start() {
        // 20 ticks is one second, fine enough for timers counted in minutes.
        this.task = plugin.getServer().getScheduler().runTaskTimer(plugin, this::finishDueTamings, 20L, 20L);
    }

    public void stop() {
        if (task != null) task.cancel();
        tamings.clear();
    }

    public void attemptStartTaming(Player player, LivingEntity target) {
        Optional<PetData> maybeData = petManager.getPetByEntity(target);
        // Owned pets are also resolved by getPetByEntity, so membership in the wild set is what
        // tells them apart.
        if (maybeData.isEmpty() || !petManager.getWildPets().contains(maybeData.get())) {
            player.sendMessage(configManager.getPrefix() + ChatColor.RED
                    + "Bu yovvoyi pet emas, uni qo'lga o'rgatib bo'lmaydi.");
            return;
        }
        PetData data = maybeData.get();
        if (tamings.containsKey(data.getPetId())) {
            player.sendMessage(configManager.getPrefix() + ChatColor.RED
                    + "Bu petni allaqachon kimdir qo'lga o'rgatmoqda.");
            return;
        }

        int min = configManager.getTameMinTimerMinutes();
        int max = configManager.getTameMaxTimerMinutes();
        // nextInt's bound is exclusive, so +1 makes max itself a possible result.
        int minutes = min + random.nextInt(max - min + 1);
        tamings.put(data.getPetId(), new Taming(data, player.getUniqueId(),
                System.currentTimeMillis() + minutes * 60L * 1000L));
        player.sendMessage(configManager.getPrefix() + ChatColor.GREEN + data.getCustomName()
                + " qo'lga o'rgatilmoqda. U " + minutes + " daqiqadan so'ng sizniki bo'ladi.");
    }

    private void finishDueTamings() {
        long now = System.currentTimeMillis();
        // A copy, because finished tamings are removed from the map inside the loop.
        for (Taming taming : new ArrayList<>(tamings.values())) {
            if (now < taming.finishAtMillis) continue;
            tamings.remove(taming.pet.getPetId());

            Player player = plugin.getServer().getPlayer(taming.playerId);
            // The taming is simply dropped if its player left or the pet stopped being wild.
            if (player == null || !petManager.getWildPets().contains(taming.pet)) continue;
            petManager.claimWildPet(taming.pet, taming.playerId);
            player.sendMessage(configManager.getPrefix() + ChatColor.GREEN + taming.pet.getCustomName()
                    + " endi sizniki! /pet list bilan ko'ring.");
        }
    }

    @EventHandler
    public void onFeed(PlayerInteractEntityEvent event) {
        // The event fires once per hand; answering only the main-hand one uses one item per click.
        if (event.getHand() != EquipmentSlot.HAND) return;
        Player player = event.getPlayer();
        Optional<PetData> maybeData = petManager.getPetByEntity(event.getRightClicked())
                .filter(d -> player.getUniqueId().equals(d.getOwnerId()));
        if (maybeData.isEmpty()) return;
        ItemStack food = player.getInventory().getItemInMainHand();
        if (!food.getType().isEdible()) return;

        PetData data = maybeData.get();
        // An amount of 0 empties the slot, so the last item is used up too.
        food.setAmount(food.getAmount() - 1);
        data.setFed(true);
        data.setFedUntilMillis(System.currentTimeMillis() + FEED_DURATION_MILLIS);
        plugin.getAiBrain().onFed(data);
        databaseManager.savePetAsync(data);
        player.sendMessage(configManager.getPrefix() + ChatColor.GREEN + data.getCustomName() + " oziqlantirildi! U "
                + (FEED_DURATION_MILLIS / 60000L) + " daqiqa to'q bo'ladi.");
        // Stops the click from also doing its vanilla effect (e.g. breeding or a trade screen).
        event.setCancelled(true);
    }

    /**
     * One pending taming: who started it on which pet, and when it completes.
     */
    private static final class Taming {
        private final PetData pet;
        private final UUID playerId;
        private final long finishAtMillis;

        private Taming(PetData pet, UUID playerId, long finishAtMillis) {
            this.pet = pet;
            this.playerId = playerId;
            this.finishAtMillis = finishAtMillis;
        }
    }
}
