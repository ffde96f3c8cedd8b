// Part of the stand-in for the Paper server/API (see README): not the real Paper code.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

/** A block of the flat world: grass at the surface, dirt below, air above. */
public class Block {

    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        int surface = world.getHighestBlockYAt(x, z);
        return y > surface ? Material.AIR : y == surface ? Material.GRASS_BLOCK : Material.DIRT;
    }

    public Biome getBiome() {
        return world.getBiome();
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
}
