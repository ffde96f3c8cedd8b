package me.selmerex.anarchypets.managers;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.selmerex.anarchypets.AnarchyPets;
import me.selmerex.anarchypets.ai.PetAIBrain;
import me.selmerex.anarchypets.api.PetData;
import me.selmerex.anarchypets.api.PetMode;
import me.selmerex.anarchypets.storage.ConfigManager;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * Single scheduled loop that ticks every live pet:
 *   - Level 4+ aura particles
 *   - Flight while mounted by the owner
 *   - Rescue of a low-HP owner by Level 5+ SUPPORT pets
 *   - Attacking whoever last hit the owner
 *   - Following the owner, with a teleport when too far away
 */
public class PetAIManager {

    private final AnarchyPets plugin;
    private final ConfigManager configManager;
    private final PetManager petManager;
    private final PetEvolutionManager evolutionManager;
    private final PetAIBrain aiBrain;

    /** Tracks which attacker hit the owner last so non-passive pets focus that target. */
    private final Map<UUID, UUID> ownerLastAttacker = new ConcurrentHashMap<>();
    private final Map<UUID, Long> ownerLastAttackedAt = new ConcurrentHashMap<>();
    private final Map<UUID, Long> rescueCooldowns = new ConcurrentHashMap<>();
    private final Map<UUID, Boolean> flyingPets = new ConcurrentHashMap<>();

    private BukkitTask task;
    private int auraTickCounter = 0;

    public PetAIManager(AnarchyPets plugin,
                        ConfigManager configManager,
                        PetManager petManager,
                        PetEvolutionManager evolutionManager,
                        PetAIBrain aiBrain) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.petManager = petManager;
        this.evolutionManager = evolutionManager;
        this.aiBrain = aiBrain;
    }

    public void start() {
        // Runs every 10 ticks after a 10-tick delay, and the per-run timings below scale from this
        // period.
        this.task = plugin.getServer().getScheduler().runTaskTimer(plugin, this::tickAll, 10L, 10L);
    }

    public void stop() {
        if (task != null) task.cancel();
    }

    public void notifyOwnerAttacked(Player owner, Entity attacker) {
        ownerLastAttacker.put(owner.getUniqueId(), attacker.getUniqueId());
        ownerLastAttackedAt.put(owner.getUniqueId(), System.currentTimeMillis());
    }

    // === Fly / mount API ===

    public void setFlying(UUID petId, boolean flying) {
        flyingPets.put(petId, flying);
        if (!flying) {
            petManager.findById(petId).ifPresent(d -> {
                LivingEntity ent = petManager.getLiveEntity(d);
                // Gravity is restored only when flight is switched off. tickFlight turns it off
                // again on every run while mounted.
                if (ent != null) ent.setGravity(true);
            });
        }
    }

    public boolean isFlying(UUID petId) {
        return flyingPets.getOrDefault(petId, false);
    }

    // === Main loop ===

    private void tickAll() {
        auraTickCounter++;

        for (Player owner : plugin.getServer().getOnlinePlayers()) {
            for (PetData data : petManager.getPetsForOwner(owner.getUniqueId())) {
                if (!petManager.isSpawned(data)) continue;
                LivingEntity ent = petManager.getLiveEntity(data);
                if (ent == null || !ent.isValid()) continue;
                if (!ent.getLocation().isChunkLoaded()) continue;

                tickAura(data, ent);

                // A mounted pet skips rescue, combat and following, and only moves when flight is
                // on.
                boolean mounted = ent.getPassengers().contains(owner);
                if (mounted) {
                    if (isFlying(data.getPetId())) tickFlight(owner, ent);
                    continue;
                }
                // Make sure mounted-only state is cleared on dismount
                if (isFlying(data.getPetId())) setFlying(data.getPetId(), false);

                tickBehavior(owner, data, ent);
            }
        }
    }

    private void tickAura(PetData data, LivingEntity ent) {
        if (data.getLevel() < 4) return;
        // With the 10-tick period this draws particles every 40 ticks. The counter is shared, so
        // all pets pulse on the same run.
        if (auraTickCounter % 4 != 0) return; // only every 4th loop run
        Location loc = ent.getLocation().add(0, ent.getHeight() / 2, 0);
        ent.getWorld().spawnParticle(data.getType().getAuraParticle(), loc, 6, 0.3, 0.3, 0.3, 0.01);
    }

    private void tickBehavior(Player owner, PetData data, LivingEntity ent) {
        // 1. Rescue check (Level 5+ Support pet, owner below HP threshold)
        if (data.getMode() == PetMode.SUPPORT && data.getLevel() >= 5) {
            // Health as a percentage of max, e.g. 6 of 20 HP gives 30.
            double hpPct = owner.getHealth() / owner.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue() * 100.0;
            if (hpPct <= configManager.getRescueHpThresholdPercent() && !isRescueOnCooldown(data)) {
                performRescue(owner, data, ent);
                // Returning here skips combat and following for this run, so rescue takes priority
                // over both.
                return;
            }
        }

        // 2. Non-passive modes — focus last combat target
        if (data.getMode() != PetMode.PASSIVE) {
            Entity target = findCombatTarget(owner, data);
            if (target != null) {
                engageTarget(data, ent, target);
                return;
            }
        }

        // 3. Default: follow owner
        followOwner(owner, ent);
    }

    private void tickFlight(Player owner, LivingEntity ent) {
        // Gravity off; the pet flies along the owner's look direction
        ent.setGravity(false);
        Vector direction = owner.getLocation().getDirection().normalize();
        // Velocity is reset every run to 0.45 blocks per tick along the owner's look. The pet is
        // turned to face the same way; a teleport would fail while the owner rides it.
        Location facing = ent.getLocation().setDirection(direction);
        Vector velocity = direction.multiply(0.45);
        ent.setVelocity(velocity);
        ent.setRotation(facing.getYaw(), facing.getPitch());
    }

    private boolean isRescueOnCooldown(PetData data) {
        Long until = rescueCooldowns.get(data.getPetId());
        return until != null && System.currentTimeMillis() < until;
    }

    // === Combat targeting ===

    private Entity findCombatTarget(Player owner, PetData data) {
        UUID attackerId = ownerLastAttacker.get(owner.getUniqueId());
        Long attackedAt = ownerLastAttackedAt.get(owner.getUniqueId());
        if (attackerId == null || attackedAt == null) return null;
        // An attack older than 8 seconds is ignored. Old map entries stay but no longer count.
        if (System.currentTimeMillis() - attackedAt > 8000L) return null;
        // Unfed pets do not fight, except starter types.
        if (!data.isFed() && !data.getType().isStarter()) return null;

        // The attacker must be inside a 24-block half-extent box around the owner, otherwise the
        // pet follows instead.
        for (Entity e : owner.getNearbyEntities(24, 24, 24)) {
            if (e.getUniqueId().equals(attackerId)) return e;
        }
        return null;
    }

    private void engageTarget(PetData data, LivingEntity ent, Entity target) {
        // Only Mob entities can pathfind and hold a target, so other entities do nothing here.
        if (!(ent instanceof Mob mob) || !(target instanceof LivingEntity living)) return;
        mob.setTarget(living);
        mob.getPathfinder().moveTo(target.getLocation(), 1.2);

        double distance = distance(ent, target);
        // Within 2.2 blocks, damage is dealt directly on every run the pet stays in range, about
        // twice a second. Each hit also counts as an assist.
        if (distance <= 2.2 && living.isValid()) {
            double damage = evolutionManager.getEffectiveDamage(data);
            living.damage(damage, ent);
            aiBrain.onPvpWinAssist(data);
        }
    }

    private void followOwner(Player owner, LivingEntity ent) {
        // An owner in another world counts as far away, so the pet teleports to them.
        double distance = distance(ent, owner);
        // Clearing the target stops the pet chasing an old enemy once combat ends.
        if (ent instanceof Mob mob) mob.setTarget(null);
        // Beyond 24 blocks the pet teleports, between 3 and 24 it walks, and within 3 it is left
        // alone.
        if (distance > 24.0) {
            ent.teleport(owner.getLocation());
        } else if (distance > 3.0 && ent instanceof Mob mob) {
            mob.getPathfinder().moveTo(owner.getLocation(), 1.0);
        }
    }

    /** Distance cannot span worlds, so an entity in another world counts as infinitely far. */
    private static double distance(Entity a, Entity b) {
        return a.getWorld().equals(b.getWorld()) ? a.getLocation().distance(b.getLocation()) : Double.MAX_VALUE;
    }

    // === Rescue (Support pet) ===

    private void performRescue(Player owner, PetData data, LivingEntity ent) {
        long cooldownMs = configManager.getRescueCooldownSeconds() * 1000L;
        // The cooldown is stored before any effect, e.g. 30 seconds stores now + 30,000 ms.
        rescueCooldowns.put(data.getPetId(), System.currentTimeMillis() + cooldownMs);

        // Boss pets use their own resistance amplifier
        int resistLevel = data.getType().isBoss()
                ? configManager.getBossRescueResistanceAmplifier()
                : configManager.getRescueResistanceAmplifier();

        // Apply Speed and Resistance to the owner
        owner.addPotionEffect(new PotionEffect(
                PotionEffectType.SPEED, 100, configManager.getRescueSpeedAmplifier()));
        // Durations are in ticks: Speed lasts 100 (5 s) and Resistance 60 (3 s). Amplifier 0 means
        // level I.
        owner.addPotionEffect(new PotionEffect(
                PotionEffectType.RESISTANCE, 60, resistLevel));

        // Knockback nearby players off the owner
        double radius = 5.0;
        // Half-extents are 5 horizontally and 3 vertically around the owner. The owner is excluded
        // by the check below.
        for (Entity e : owner.getNearbyEntities(radius, 3, radius)) {
            if (e instanceof Player p && !p.getUniqueId().equals(owner.getUniqueId())) {
                Vector away = p.getLocation().toVector().subtract(owner.getLocation().toVector()).normalize();
                // Y is set after normalising, so the push keeps a fixed upward part of 0.4 before
                // the strength scales the whole vector.
                away.setY(0.4);
                p.setVelocity(away.multiply(configManager.getRescueKnockbackStrength()));
            }
        }

        // Teleport pet to the owner
        ent.teleport(owner.getLocation());
        ent.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING,
                owner.getLocation().add(0, 1, 0), 40, 0.6, 0.8, 0.6, 0.3);

        owner.sendMessage(configManager.getPrefix() + ChatColor.LIGHT_PURPLE + data.getCustomName()
                + ChatColor.WHITE + " sizni qutqarish uchun yordamga keldi!");
    }
}
