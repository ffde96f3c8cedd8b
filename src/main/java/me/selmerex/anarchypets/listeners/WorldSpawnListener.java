/*
 * Spawns wild pets near online players on a repeating timer that start() schedules and stop()
 * cancels. Each run skips players still inside a join grace period, then rolls every non-starter
 * rarity against its configured chance for each remaining player. A hit maps the biome under the
 * player to a coarse habitat, picks a random type of that rarity suited to it (or of any habitat
 * if none fits), and asks PetManager to spawn it on open ground 10 or more blocks away. The static
 * HABITATS table, built once when the class loads, drives the type filter.
 */
package me.selmerex.anarchypets.listeners;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.selmerex.anarchypets.AnarchyPets;
import me.selmerex.anarchypets.api.PetType;
import me.selmerex.anarchypets.managers.PetManager;
import me.selmerex.anarchypets.storage.ConfigManager;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.scheduler.BukkitTask;

public class WorldSpawnListener implements Listener {

    // Biomes grouped in a coarse "habitat" category so we can filter the wild
    // spawn pool per type and keep the result thematically sensible
    // (e.g. no Camels spawning in a jungle).
    private enum Habitat {
        DESERT, OCEAN, NETHER, SNOWY, JUNGLE, SWAMP, FOREST, MOUNTAIN, END, MUSHROOM, VILLAGE, GENERIC
    }

    /**
     * Filled only by the static block below and only read afterwards; a type may sit in several
     * habitats, as AXOLOTL does in OCEAN and SWAMP.
     */
    private static final Map<PetType, Set<Habitat>> HABITATS = new EnumMap<>(PetType.class);

    /**
     * Adds the habitat to each type's set and creates an empty EnumSet on a type's first use; null
     * entries are skipped.
     */
    private static void put(Habitat habitat, PetType... types) {
        for (PetType t : types) {
            if (t == null) continue;
            HABITATS.computeIfAbsent(t, key -> EnumSet.noneOf(Habitat.class)).add(habitat);
        }
    }

    static {
        put(Habitat.DESERT, PetType.CAMEL, PetType.HUSK, PetType.ARMADILLO);
        put(Habitat.OCEAN, PetType.DOLPHIN, PetType.GUARDIAN, PetType.ELDER_GUARDIAN, PetType.SQUID,
                PetType.GLOW_SQUID, PetType.TURTLE, PetType.AXOLOTL);
        put(Habitat.SWAMP, PetType.FROG, PetType.TADPOLE, PetType.SLIME, PetType.AXOLOTL);
        put(Habitat.NETHER, PetType.STRIDER, PetType.HOGLIN, PetType.ZOMBIFIED_PIGLIN,
                PetType.PIGLIN_BRUTE, PetType.BLAZE, PetType.MAGMA_CUBE, PetType.WITHER_SKELETON);
        put(Habitat.SNOWY, PetType.STRAY, PetType.SNOW_GOLEM, PetType.SKELETON_HORSE);
        put(Habitat.JUNGLE, PetType.PANDA, PetType.PARROT);
        put(Habitat.FOREST, PetType.WOLF, PetType.FOX, PetType.VEX, PetType.EVOKER, PetType.VINDICATOR);
        put(Habitat.MOUNTAIN, PetType.GOAT, PetType.LLAMA);
        put(Habitat.MUSHROOM, PetType.MOOSHROOM);
        put(Habitat.END, PetType.ENDER_DRAGON, PetType.ENDERMITE, PetType.ENDERMAN, PetType.SHULKER);
        put(Habitat.VILLAGE, PetType.CAT, PetType.VILLAGER, PetType.IRON_GOLEM, PetType.PILLAGER);
        // Types not listed here only fit GENERIC and VILLAGE habitats.
    }

    private final AnarchyPets plugin;
    private final ConfigManager configManager;
    private final PetManager petManager;
    private final Random random = new Random();

    /**
     * The time the spawn timer first saw each player id; the grace period counts from that moment,
     * not from the actual login.
     */
    private final Map<UUID, Long> firstSeenAtMillis = new ConcurrentHashMap<>();
    /**
     * 120,000 ms is two minutes.
     */
    private static final long JOIN_GRACE_MILLIS = 120_000L;

    private BukkitTask task;

    public WorldSpawnListener(AnarchyPets plugin, ConfigManager configManager, PetManager petManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.petManager = petManager;
    }

    public void start() {
        int interval = configManager.getSpawnCheckIntervalTicks();
        // Both the first delay and the period are the configured tick interval, so the first check
        // comes one full interval after start.
        this.task = plugin.getServer().getScheduler().runTaskTimer(plugin, this::attemptSpawns, interval, interval);
    }

    public void stop() {
        if (task != null) task.cancel();
        // Clearing the map means every player gets a fresh grace period if the listener is started
        // again.
        firstSeenAtMillis.clear();
    }

    private void attemptSpawns() {
        long now = System.currentTimeMillis();
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            Long seenAt = firstSeenAtMillis.computeIfAbsent(player.getUniqueId(), id -> now);
            // A player first seen at time T gets no rolls until T + 120,000 ms.
            if (now - seenAt < JOIN_GRACE_MILLIS) continue;

            // Rarities are rolled independently, so one player can receive several wild pets from
            // a single run.
            for (PetType.Rarity rarity : PetType.Rarity.values()) {
                // Starter pets never spawn in the wild.
                if (rarity == PetType.Rarity.STARTER) continue;
                double chance = configManager.getSpawnChance(rarity);
                // nextDouble is in [0, 1): a chance of 0 never spawns, 1 or more always does, and
                // 0.05 succeeds in about 5% of runs.
                if (random.nextDouble() < chance) {
                    trySpawnNear(player, rarity);
                }
            }
        }
    }

    private void trySpawnNear(Player player, PetType.Rarity rarity) {
        // Uses the biome of the block at the player's feet.
        Habitat here = habitatOf(player.getLocation().getBlock().getBiome());

        // Try matching biome first; if nothing fits, fall back to the full rarity pool.
        PetType pick = randomTypeOfRarity(rarity, here);
        // A null habitat disables the habitat filter, so any type of this rarity qualifies.
        if (pick == null) pick = randomTypeOfRarity(rarity, null);
        // No type at all has this rarity, so nothing spawns.
        if (pick == null) return;

        Location origin = player.getLocation();
        World world = origin.getWorld();
        if (world == null) return;

        // Up to six random spots are tried; if all fail nothing spawns this run.
        for (int attempt = 0; attempt < 6; attempt++) {
            // Each offset lies in [-20, 20); the int cast below truncates toward zero, giving
            // whole-block offsets from -19 to 19.
            double dx = (random.nextDouble() - 0.5) * 40;
            double dz = (random.nextDouble() - 0.5) * 40;
            int x = origin.getBlockX() + (int) dx;
            int z = origin.getBlockZ() + (int) dz;

            // Shifting by 4 turns block coordinates into chunk coordinates, so spots in unloaded
            // chunks are skipped instead of being loaded.
            if (!world.isChunkLoaded(x >> 4, z >> 4)) continue;
            int y = world.getHighestBlockYAt(x, z);
            Block ground = world.getBlockAt(x, y, z);
            Block above = world.getBlockAt(x, y + 1, z);
            // Water is not solid, so open ocean surface is rejected.
            if (!ground.getType().isSolid() || !above.getType().isAir()) continue;

            // Centres the pet on the block and stands it on top of the ground block.
            Location spawnLoc = new Location(world, x + 0.5, y + 1, z + 0.5);
            // The distance is three-dimensional, so dx = dz = 5 (about 7.07 flat) is rejected
            // unless the height difference lifts it to 10.
            if (spawnLoc.distance(origin) < 10) continue;
            petManager.spawnWild(pick, spawnLoc);
            return;
        }
    }

    /**
     * The first matching check wins, so order matters: FROZEN_OCEAN contains OCEAN and resolves to
     * OCEAN before the SNOWY check is reached.
     */
    private Habitat habitatOf(Biome biome) {
        String name = biome.name();
        if (name.contains("DESERT")) return Habitat.DESERT;
        if (name.contains("NETHER") || name.contains("CRIMSON") || name.contains("WARPED")
                || name.contains("BASALT") || name.contains("SOUL_SAND")) return Habitat.NETHER;
        if (name.contains("END")) return Habitat.END;
        if (name.contains("MUSHROOM")) return Habitat.MUSHROOM;
        if (name.contains("SWAMP") || name.contains("MANGROVE")) return Habitat.SWAMP;
        if (name.contains("OCEAN") || name.contains("RIVER") || name.contains("BEACH")) return Habitat.OCEAN;
        if (name.contains("SNOWY") || name.contains("ICE") || name.contains("FROZEN")) return Habitat.SNOWY;
        if (name.contains("JUNGLE")) return Habitat.JUNGLE;
        if (name.contains("FOREST") || name.contains("TAIGA") || name.contains("GROVE")) return Habitat.FOREST;
        if (name.contains("HILLS") || name.contains("PEAK") || name.contains("WINDSWEPT")
                || name.contains("MOUNTAIN")) return Habitat.MOUNTAIN;
        if (name.contains("PLAINS") || name.contains("SAVANNA")) return Habitat.VILLAGE;
        return Habitat.GENERIC;
    }

    /**
     * Picks a random PetType of the given rarity. If a habitat is supplied, only
     * types whose HABITATS set contains that habitat are considered; types with
     * no HABITATS entry only fit the GENERIC and VILLAGE habitats.
     */
    private PetType randomTypeOfRarity(PetType.Rarity rarity, Habitat habitat) {
        List<PetType> candidates = new ArrayList<>();
        for (PetType t : PetType.values()) {
            if (t.getRarity() != rarity) continue;
            if (habitat == null) {
                candidates.add(t);
                continue;
            }
            Set<Habitat> allowed = HABITATS.get(t);
            boolean isGeneric = allowed == null;
            // Types without a HABITATS entry only match GENERIC or VILLAGE; listed types match
            // only their own habitats, so a VILLAGE-listed CAT never matches GENERIC.
            boolean matches = isGeneric ? (habitat == Habitat.GENERIC || habitat == Habitat.VILLAGE)
                                        : allowed.contains(habitat);
            if (matches) candidates.add(t);
        }
        if (candidates.isEmpty()) return null;
        // Every candidate has the same chance of being picked.
        return candidates.get(random.nextInt(candidates.size()));
    }
}
