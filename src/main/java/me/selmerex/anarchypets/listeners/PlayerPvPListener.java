package me.selmerex.anarchypets.listeners;

import me.selmerex.anarchypets.AnarchyPets;
import me.selmerex.anarchypets.ai.PetAIBrain;
import me.selmerex.anarchypets.api.PetData;
import me.selmerex.anarchypets.managers.PetAIManager;
import me.selmerex.anarchypets.managers.PetEvolutionManager;
import me.selmerex.anarchypets.managers.PetManager;
import me.selmerex.anarchypets.storage.ConfigManager;

import org.bukkit.ChatColor;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;

/**
 * Connects combat to the pets: owners under attack call their pets in, a dead pet is injured with
 * a recorded cause, and pets share in their owner's player kills.
 */
public class PlayerPvPListener implements Listener {

    /** XP each spawned pet of the killer gets for one player kill, before boss/boost multipliers. */
    private static final long XP_PER_PLAYER_KILL = 100L;

    private final AnarchyPets plugin;
    private final ConfigManager configManager;
    private final PetManager petManager;
    private final PetAIManager aiManager;
    private final PetEvolutionManager evolutionManager;
    private final PetAIBrain aiBrain;

    public PlayerPvPListener(AnarchyPets plugin, ConfigManager configManager, PetManager petManager,
                             PetAIManager aiManager, PetEvolutionManager evolutionManager, PetAIBrain aiBrain) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.petManager = petManager;
        this.aiManager = aiManager;
        this.evolutionManager = evolutionManager;
        this.aiBrain = aiBrain;
    }

    /**
     * MONITOR with ignoreCancelled, so only hits that really land (after other plugins, e.g. spawn
     * protection, had their say) send the pets after the attacker. The event is only read here.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onOwnerAttacked(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player victim)) return;
        Entity damager = event.getDamager();
        // A stray hit from one of the owner's own pets must not turn the other pets against it.
        boolean ownPet = petManager.getPetByEntity(damager)
                .map(d -> victim.getUniqueId().equals(d.getOwnerId()))
                .orElse(false);
        if (ownPet) return;
        aiManager.notifyOwnerAttacked(victim, damager);
    }

    /**
     * Pet deaths and player deaths both arrive here; a dead Player is the PvP-kill case.
     */
    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead instanceof Player victim) {
            handlePlayerKilled(victim);
            return;
        }
        // Wild pets (no owner) die like ordinary mobs and keep their drops.
        petManager.getPetByEntity(dead)
                .filter(data -> data.getOwnerId() != null)
                .ifPresent(data -> handlePetDeath(event, dead, data));
    }

    private void handlePetDeath(EntityDeathEvent event, LivingEntity dead, PetData data) {
        Player killer = dead.getKiller();
        PetData.DeathCause cause;
        if (killer == null) {
            cause = PetData.DeathCause.ENVIRONMENT;
        } else if (killer.getUniqueId().equals(data.getOwnerId())) {
            cause = PetData.DeathCause.SELF_INFLICTED;
        } else {
            cause = PetData.DeathCause.PVP;
        }

        data.setInjured(true);
        data.setInjuredAtMillis(System.currentTimeMillis());
        data.setLastDeathCause(cause);
        // /pet heal and /pet return search around this spot once the pet turns ownerless.
        data.setDeathLocation(dead.getLocation());
        aiBrain.onPetDied(data);

        // Dying to an enemy earns the comeback boost; being killed by its own owner counts toward
        // abandon mode instead.
        if (cause == PetData.DeathCause.PVP) {
            evolutionManager.triggerDeathBoost(data);
        } else if (cause == PetData.DeathCause.SELF_INFLICTED) {
            evolutionManager.applySelfInflictedPenalty(data);
        }

        // The gear is a copy of the owner's, so dropping it would duplicate items.
        event.getDrops().clear();
        // Drops the entity mappings so the dead pet no longer counts as spawned and its holder
        // slot frees up.
        petManager.despawn(data);

        Player owner = plugin.getServer().getPlayer(data.getOwnerId());
        if (owner != null) {
            owner.sendMessage(configManager.getPrefix() + ChatColor.RED + data.getCustomName()
                    + " halok bo'ldi va endi davolanmoqda.");
        }
    }

    private void handlePlayerKilled(Player victim) {
        Player killer = victim.getKiller();
        // Dying by one's own hand is not a PvP win.
        if (killer == null || killer.getUniqueId().equals(victim.getUniqueId())) return;

        // Only pets out in the field at the time share in the kill.
        for (PetData data : petManager.getPetsForOwner(killer.getUniqueId())) {
            if (!petManager.isSpawned(data)) continue;
            int gained = evolutionManager.grantXp(data, XP_PER_PLAYER_KILL);
            if (gained > 0) {
                // The live entity's name tag and stats are only rebuilt when the level changed.
                petManager.refreshCustomName(data);
                petManager.refreshAttributes(data);
                killer.sendMessage(configManager.getPrefix() + ChatColor.GREEN + data.getCustomName()
                        + " Level " + data.getLevel() + " ga ko'tarildi!");
            }
        }
    }
}
