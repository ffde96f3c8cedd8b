/*
 * Tracks pets in memory in three groups: per-owner lists loaded from the database, a map of
 * unowned wild pets, and the live entities spawned for pets. A pet id links its data to its entity
 * through entityToPetId and through a string tag in the entity's persistent data, so
 * getPetByEntity can resolve an entity missing from the map. Summoning checks the chunk,
 * abandonment and injury cooldowns before spawning, then names the entity and applies evolution
 * attributes; despawn clears both entity maps. Changes are persisted with asynchronous database
 * saves.
 */
package me.selmerex.anarchypets.managers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.selmerex.anarchypets.AnarchyPets;
import me.selmerex.anarchypets.api.PetData;
import me.selmerex.anarchypets.api.PetType;
import me.selmerex.anarchypets.storage.ConfigManager;
import me.selmerex.anarchypets.storage.DatabaseManager;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class PetManager {

    private final AnarchyPets plugin;
    private final ConfigManager configManager;
    private final DatabaseManager databaseManager;
    private final PetEvolutionManager evolutionManager;

    private final NamespacedKey petIdKey;

    /**
     * Owner id to that owner's pet list; create, claim and delete change these lists in place.
     */
    private final Map<UUID, List<PetData>> ownerCache = new ConcurrentHashMap<>();
    private final Map<UUID, PetData> wildPets = new ConcurrentHashMap<>();
    /**
     * Keyed by pet id; entityToPetId is the reverse lookup keyed by entity id, and both are filled
     * together in summon and cleared together in despawn.
     */
    private final Map<UUID, LivingEntity> spawnedEntities = new ConcurrentHashMap<>();
    private final Map<UUID, UUID> entityToPetId = new ConcurrentHashMap<>();

    public PetManager(AnarchyPets plugin, ConfigManager configManager, DatabaseManager databaseManager, PetEvolutionManager evolutionManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.databaseManager = databaseManager;
        this.evolutionManager = evolutionManager;
        this.petIdKey = new NamespacedKey(plugin, "pet_id");
    }

    // -----------------------------------------------------------------------
    // Loading / unloading owner data
    // -----------------------------------------------------------------------

    public void loadPetsForPlayer(Player player) {
        // The loaded list replaces any empty list that getPetsForOwner created for this player
        // before the load completed.
        databaseManager.loadPetsForOwnerAsync(player.getUniqueId(), pets -> ownerCache.put(player.getUniqueId(), pets));
    }

    public void unloadPetsForPlayer(Player player) {
        List<PetData> pets = ownerCache.remove(player.getUniqueId());
        if (pets == null) return;
        // Each pet is despawned before it is saved, so its entity and both map entries go away
        // along with the cached list.
        for (PetData pet : pets) {
            despawn(pet);
            databaseManager.savePetAsync(pet);
        }
    }

    public List<PetData> getPetsForOwner(UUID ownerId) {
        // Never returns null; an unknown owner gets an empty list that stays cached, so pets added
        // to it are kept.
        return ownerCache.computeIfAbsent(ownerId, k -> new ArrayList<>());
    }

    /**
     * Case-insensitive match on the custom name; when names repeat, the first pet in list order
     * wins.
     */
    public Optional<PetData> getPetByName(UUID ownerId, String name) {
        return getPetsForOwner(ownerId).stream()
                .filter(p -> p.getCustomName().equalsIgnoreCase(name))
                .findFirst();
    }

    public Optional<PetData> getPetByEntity(Entity entity) {
        UUID petId = entityToPetId.get(entity.getUniqueId());
        // An entity not in entityToPetId is resolved through the pet_id tag that summon stores on
        // it; UUID.fromString throws IllegalArgumentException if the tag is not a valid UUID.
        if (petId == null) {
            String tagged = entity.getPersistentDataContainer().get(petIdKey, PersistentDataType.STRING);
            if (tagged == null) return Optional.empty();
            petId = UUID.fromString(tagged);
        }
        return findById(petId);
    }

    public Optional<PetData> findById(UUID petId) {
        PetData wild = wildPets.get(petId);
        if (wild != null) return Optional.of(wild);
        // Wild pets are a direct lookup by id; owned pets need a linear scan over every cached
        // list.
        for (List<PetData> list : ownerCache.values()) {
            for (PetData data : list) {
                if (data.getPetId().equals(petId)) return Optional.of(data);
            }
        }
        return Optional.empty();
    }

    // -----------------------------------------------------------------------
    // Creation
    // -----------------------------------------------------------------------

    public PetData createPet(UUID ownerId, PetType type) {
        PetData data = new PetData(UUID.randomUUID(), ownerId, type);
        getPetsForOwner(ownerId).add(data);
        databaseManager.savePetAsync(data);
        return data;
    }

    public PetData createStarterPet(Player player) {
        PetData data = createPet(player.getUniqueId(), PetType.STARTER);
        data.setCustomName(player.getName());
        data.setLoyalty(100.0);
        // Saved a second time because the name and loyalty are set after createPet's own save.
        databaseManager.savePetAsync(data);
        return data;
    }

    public PetData spawnWild(PetType type, Location location) {
        if (type.isStarter())
            throw new IllegalArgumentException("Starter pets are never wild-spawned");
        // A wild pet has a null owner id and lives only in wildPets until it is claimed.
        PetData data = new PetData(UUID.randomUUID(), null, type);
        wildPets.put(data.getPetId(), data);
        summon(data, location);
        return data;
    }

    public void claimWildPet(PetData data, UUID newOwnerId) {
        // The pet moves from wildPets, or from the list it sat in, into the new owner's list and is
        // saved with the new owner.
        wildPets.remove(data.getPetId());
        ownerCache.values().forEach(list -> list.remove(data));
        data.setOwnerId(newOwnerId);
        getPetsForOwner(newOwnerId).add(data);
        databaseManager.savePetAsync(data);
    }

    public Collection<PetData> getWildPets() {
        // A live view of the concurrent map, not a copy, so later additions and removals show
        // through it.
        return wildPets.values();
    }

    // -----------------------------------------------------------------------
    // Spawn lifecycle
    // -----------------------------------------------------------------------

    public boolean isSpawned(PetData data) {
        LivingEntity entity = spawnedEntities.get(data.getPetId());
        // A tracked entity that has died or been removed counts as not spawned, so summon will
        // spawn a replacement.
        return entity != null && entity.isValid();
    }

    public LivingEntity getLiveEntity(PetData data) {
        return spawnedEntities.get(data.getPetId());
    }

    public boolean summon(PetData data, Location location) {
        // An already-live pet reports success before any other check; each later refusal returns
        // false without spawning anything.
        if (isSpawned(data)) return true;
        if (!location.isChunkLoaded()) return false;
        if (data.isAbandoned() || data.isOwnerless()) return false;

        if (data.isInjured() && !canSummonWhileInjured(data))
            return false;

        EntityType entityType = data.getType().getEntityType();
        LivingEntity entity = (LivingEntity) location.getWorld().spawnEntity(location, entityType);

        PersistentDataContainer pdc = entity.getPersistentDataContainer();
        pdc.set(petIdKey, PersistentDataType.STRING, data.getPetId().toString());

        entity.setCustomName(ChatColor.LIGHT_PURPLE + data.getCustomName() + ChatColor.GRAY + " [Lv." + data.getLevel() + "]");
        entity.setCustomNameVisible(true);
        // Persistent and never removed for distance, so the pet is kept across chunk saves instead
        // of despawning like a normal mob.
        entity.setPersistent(true);
        entity.setRemoveWhenFarAway(false);

        if (entity instanceof Mob mob) {
            // Clears any target picked at spawn so a hostile mob type does not attack right away.
            mob.setTarget(null);
        }
        if (entity instanceof Zombie zombie) {
            // Zombie-type pets would otherwise burn in daylight and could spawn as babies.
            zombie.setShouldBurnInDay(false);
            zombie.setBaby(false);
        }

        evolutionManager.applyAttributes(data, entity);
        // Health is set after the attributes so the pet starts at its evolved max health rather
        // than the base value.
        entity.setHealth(entity.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());

        if (data.getType().isStarter()) {
            applyStarterCosmetics(entity, data);
        }

        spawnedEntities.put(data.getPetId(), entity);
        entityToPetId.put(entity.getUniqueId(), data.getPetId());
        return true;
    }

    /**
     * Starters wait a cooldown in seconds, other pets a rehab period in days, both counted from
     * getInjuredAtMillis. A 300 s cooldown needs 300,000 ms elapsed; a partial return day of 3
     * needs 3 × 86,400,000 = 259,200,000 ms. The long literals make the products long arithmetic,
     * so large day counts do not overflow int.
     */
    private boolean canSummonWhileInjured(PetData data) {
        long elapsedMs = System.currentTimeMillis() - data.getInjuredAtMillis();
        if (data.getType().isStarter()) {
            return elapsedMs >= configManager.getStarterRespawnCooldownSeconds() * 1000L;
        }
        long partialReturnMs = configManager.getRehabPartialReturnDay() * 24L * 60L * 60L * 1000L;
        return elapsedMs >= partialReturnMs;
    }

    public void despawn(PetData data) {
        // With no tracked entity there is nothing to remove, so calling despawn again does
        // nothing.
        LivingEntity entity = spawnedEntities.remove(data.getPetId());
        if (entity != null) {
            entityToPetId.remove(entity.getUniqueId());
            entity.remove();
        }
    }

    public void deletePet(PetData data) {
        despawn(data);
        // An ownerless pet has no owner id but may still sit in its old owner's list; no longer
        // ownerless, PetAbandonListener drops it instead of sending it home.
        ownerCache.values().forEach(list -> list.remove(data));
        data.setOwnerless(false);
        databaseManager.deletePetAsync(data.getPetId());
    }

    // -----------------------------------------------------------------------
    // Starter cosmetic clone
    // -----------------------------------------------------------------------

    public void applyStarterCosmetics(LivingEntity entity, PetData data) {
        // Only works while the owner is online; otherwise the starter keeps the equipment it
        // spawned with.
        Player owner = plugin.getServer().getPlayer(data.getOwnerId());
        if (owner == null) return;

        EntityEquipment eq = entity.getEquipment();
        if (eq == null) return;
        ItemStack hand = owner.getInventory().getItemInMainHand();
        // Items are cloned so the pet wears separate copies rather than the stacks in the owner's
        // inventory.
        eq.setItemInMainHand(hand != null ? hand.clone() : null);
        eq.setHelmet(clone(owner.getInventory().getHelmet()));
        eq.setChestplate(clone(owner.getInventory().getChestplate()));
        eq.setLeggings(clone(owner.getInventory().getLeggings()));
        eq.setBoots(clone(owner.getInventory().getBoots()));

        // Zero drop chances keep the copied gear from dropping when the pet dies.
        eq.setItemInMainHandDropChance(0f);
        eq.setHelmetDropChance(0f);
        eq.setChestplateDropChance(0f);
        eq.setLeggingsDropChance(0f);
        eq.setBootsDropChance(0f);
    }

    private ItemStack clone(ItemStack item) {
        return item != null ? item.clone() : null;
    }

    // -----------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------

    public void refreshCustomName(PetData data) {
        LivingEntity entity = spawnedEntities.get(data.getPetId());
        if (entity != null) {
            // Uses the same name format as summon; the name is set even if the entity is no longer
            // valid.
            entity.setCustomName(ChatColor.LIGHT_PURPLE + data.getCustomName() + ChatColor.GRAY + " [Lv." + data.getLevel() + "]");
        }
    }

    public void refreshAttributes(PetData data) {
        LivingEntity entity = spawnedEntities.get(data.getPetId());
        if (entity != null) {
            evolutionManager.applyAttributes(data, entity);
        }
    }

    /**
     * Only owned pets are saved here; wild pets are not written.
     */
    public void saveAll() {
        for (List<PetData> list : ownerCache.values()) {
            for (PetData data : list) {
                databaseManager.savePetAsync(data);
            }
        }
    }

    /**
     * Matches on each pet's recorded death location, not on a live entity's position, across both
     * owned and wild pets.
     */
    public List<PetData> findWithinRadius(Location origin, double radius) {
        List<PetData> results = new ArrayList<>();
        for (List<PetData> list : ownerCache.values()) {
            for (PetData data : list) {
                if (isNear(data, origin, radius)) results.add(data);
            }
        }
        for (PetData data : wildPets.values()) {
            if (isNear(data, origin, radius)) results.add(data);
        }
        return results;
    }

    private boolean isNear(PetData data, Location origin, double radius) {
        Location loc = data.getDeathLocation();
        if (loc == null || loc.getWorld() == null || origin.getWorld() == null) return false;
        // Worlds are compared first because Location.distance throws IllegalArgumentException for
        // locations in different worlds.
        if (!loc.getWorld().equals(origin.getWorld())) return false;
        // A death at x=10 and an origin at x=13 with the same y and z give a distance of 3, which
        // counts as inside a radius of 3.
        return loc.distance(origin) <= radius;
    }

    public NamespacedKey getPetIdKey() {
        return petIdKey;
    }
}
