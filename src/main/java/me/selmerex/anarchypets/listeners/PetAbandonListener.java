package me.selmerex.anarchypets.listeners;

import java.util.ArrayList;
import java.util.List;

import me.selmerex.anarchypets.AnarchyPets;
import me.selmerex.anarchypets.api.PetData;
import me.selmerex.anarchypets.managers.PetEvolutionManager;
import me.selmerex.anarchypets.managers.PetManager;
import me.selmerex.anarchypets.storage.ConfigManager;
import me.selmerex.anarchypets.storage.DatabaseManager;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.scheduler.BukkitTask;

/**
 * Runs the abandon life cycle: a pet its owner keeps killing abandons them, after the reclaim
 * window it turns ownerless, and if no one heals or returns it in time it goes back home. The same
 * tick ends an injury once ai.rehab.full-recovery-day days have passed.
 */
public class PetAbandonListener implements Listener {

    private static final long SEVEN_DAYS_MILLIS = 7L * 24L * 3600L * 1000L;

    private final AnarchyPets plugin;
    private final ConfigManager configManager;
    private final PetManager petManager;
    private final PetEvolutionManager evolutionManager;
    private final DatabaseManager databaseManager;

    /**
     * Ownerless pets waiting to be healed, returned or sent home. Only touched on the server
     * thread (the timer and the load callback), so a plain list is enough.
     */
    private final List<PetData> ownerlessPets = new ArrayList<>();

    private BukkitTask task;

    public PetAbandonListener(AnarchyPets plugin, ConfigManager configManager, PetManager petManager,
                              PetEvolutionManager evolutionManager, DatabaseManager databaseManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.petManager = petManager;
        this.evolutionManager = evolutionManager;
        this.databaseManager = databaseManager;
    }

    public void start() {
        // Ownerless rows have owner_id NULL, so no owner's load finds them; without this they
        // would never go home after a restart.
        databaseManager.loadOwnerlessPetsAsync(ownerlessPets::addAll);
        // 20 ticks is one second; the windows are counted in seconds and minutes.
        this.task = plugin.getServer().getScheduler().runTaskTimer(plugin, this::tick, 20L, 20L);
    }

    public void stop() {
        if (task != null) task.cancel();
    }

    private void tick() {
        long now = System.currentTimeMillis();
        // Only online players' pets are loaded, so only they can abandon or turn ownerless; an
        // offline owner's pet catches up after they rejoin.
        for (Player owner : plugin.getServer().getOnlinePlayers()) {
            for (PetData data : petManager.getPetsForOwner(owner.getUniqueId())) {
                checkSelfKills(owner, data, now);
                checkReclaimWindow(owner, data, now);
                checkRecovery(data, now);
            }
        }
        checkOwnerless(now);
    }

    /** A pet killed too often by its own owner within 7 days abandons them. */
    private void checkSelfKills(Player owner, PetData data, long now) {
        // The stamp list only grows on death, so it is pruned here or it would grow forever.
        data.getRecentSelfInflictedDeaths().removeIf(stamp -> stamp < now - SEVEN_DAYS_MILLIS);
        if (data.isAbandoned() || data.isOwnerless()) return;
        if (evolutionManager.countRecentSelfInflictedDeaths(data) < configManager.getAbandonTriggerSelfKills()) return;

        // Cleared so the same deaths never trigger a second abandonment later.
        data.getRecentSelfInflictedDeaths().clear();
        data.setAbandoned(true);
        data.setAbandonedAtMillis(now);
        petManager.despawn(data);
        plugin.getAiBrain().onOwnerAbandonedPet(data);
        databaseManager.savePetAsync(data);
        owner.sendMessage(configManager.getPrefix() + ChatColor.RED + data.getCustomName()
                + " sizni tashlab ketdi! Siz uni 7 kun ichida juda ko'p marta o'ldirdingiz.");
    }

    /** A pet injured full-recovery-day days ago is healed, whatever its type. */
    private void checkRecovery(PetData data, long now) {
        if (!data.isInjured()) return;
        if (now - data.getInjuredAtMillis() < configManager.getRehabFullRecoveryDay() * 24L * 3600L * 1000L) return;
        data.setInjured(false);
        databaseManager.savePetAsync(data);
    }

    /** Once the reclaim window has passed, an abandoned pet becomes ownerless. */
    private void checkReclaimWindow(Player owner, PetData data, long now) {
        if (!data.isAbandoned()) return;
        if (now - data.getAbandonedAtMillis() < configManager.getAbandonReclaimWindowSeconds() * 1000L) return;

        data.setAbandoned(false);
        data.setOwnerless(true);
        data.setUnclaimedSinceMillis(now);
        // The history keeps the old owner, which is who honestlyReturnToOldOwner sends it back to.
        // It stays in the old owner's list so /pet heal and /pet return can find it by its death
        // location.
        data.setOwnerId(null);
        databaseManager.savePetAsync(data);
        owner.sendMessage(configManager.getPrefix() + ChatColor.GRAY + data.getCustomName()
                + " endi egasiz. Uni o'lgan joyi yaqinida davolash yoki qaytarish mumkin.");
        ownerlessPets.add(data);
    }

    /** Ownerless pets that were healed or returned leave the list; unclaimed ones go home. */
    private void checkOwnerless(long now) {
        long windowMillis = configManager.getRecoveryUnclaimedWindowMinutes() * 60L * 1000L;
        // A copy, because pets are removed from the list inside the loop.
        for (PetData data : new ArrayList<>(ownerlessPets)) {
            if (!data.isOwnerless()) {
                ownerlessPets.remove(data);
                continue;
            }
            if (now - data.getUnclaimedSinceMillis() < windowMillis) continue;

            plugin.getAiBrain().honestlyReturnToOldOwner(data);
            // Same as /pet return: a pet that comes home is no longer injured.
            data.setInjured(false);
            databaseManager.savePetAsync(data);
            ownerlessPets.remove(data);

            // An offline owner gets it from the saved row on their next join. An online owner who
            // rejoined meanwhile has a list loaded without it (its row had owner_id NULL).
            Player owner = plugin.getServer().getPlayer(data.getOwnerId());
            if (owner != null) {
                List<PetData> pets = petManager.getPetsForOwner(owner.getUniqueId());
                if (!pets.contains(data)) pets.add(data);
            }
        }
    }
}
