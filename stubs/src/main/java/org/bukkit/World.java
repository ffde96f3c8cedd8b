// Part of the stand-in for the Paper server/API (see README): not the real Paper code.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Zombie;

/** One flat world: the surface block at y=64, air above, one biome everywhere, every chunk loaded. */
public class World {

    public static final int SURFACE_Y = 64;

    private final Server server;
    private final String name;
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private volatile Biome biome = Biome.PLAINS;
    private int nextEntityId = 1;

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() { return name; }
    public Server getServer() { return server; }

    public Location getSpawnLocation() {
        return new Location(this, 0.5, SURFACE_Y + 1, 0.5);
    }

    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        return true;
    }

    public int getHighestBlockYAt(int x, int z) {
        return SURFACE_Y;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Biome getBiome() { return biome; }
    public void setBiome(Biome biome) { this.biome = biome; }

    /** Zombies for ZOMBIE and the types that are zombies in Paper, a plain Mob for every other type. */
    public Entity spawnEntity(Location location, EntityType type) {
        Mob mob = switch (type) {
            case ZOMBIE, HUSK, ZOMBIFIED_PIGLIN -> new Zombie(type, location);
            case PLAYER -> throw new IllegalArgumentException("Players join, they are not spawned");
            default -> new Mob(type, location);
        };
        addEntity(mob);
        return mob;
    }

    /** Gives the entity its number and puts it in the world. */
    public synchronized void addEntity(Entity entity) {
        entity.setEntityId(nextEntityId++);
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public Entity getEntity(int id) {
        for (Entity e : entities) {
            if (e.getEntityId() == id) return e;
        }
        return null;
    }

    public void spawnParticle(Particle particle, Location loc, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {
        server.print(String.format(Locale.ROOT, "particle %s %.2f %.2f %.2f %d", particle, loc.getX(), loc.getY(),
                loc.getZ(), count));
    }

    /** Moves every entity one tick; riders are placed on their vehicles afterwards. */
    public void tick() {
        for (Entity e : entities) {
            if (e.getVehicle() == null) e.tick();
        }
        for (Entity e : entities) {
            if (e.getVehicle() != null) e.followVehicle();
        }
    }
}
