// Part of the stand-in for the Paper server/API (see README): not the real Paper code.
package org.bukkit;

/** Blocks of the flat world, the items the plug-in names, some foods and the spawn eggs of the pet mobs. */
public enum Material {
    AIR(' '), GRASS_BLOCK('B'), DIRT('B'), IRON_BLOCK('B'), SCULK_CATALYST('B'), DRAGON_EGG('B'),
    NETHER_STAR('I'), EMERALD('I'), PLAYER_HEAD('I'), BONE('I'), PRISMARINE_CRYSTALS('I'),
    APPLE('F'), BREAD('F'), CARROT('F'), BEEF('F'), COOKED_BEEF('F'), COOKED_CHICKEN('F'), COOKED_PORKCHOP('F'),
    ZOMBIE_SPAWN_EGG('I'), WARDEN_SPAWN_EGG('I'), ENDER_DRAGON_SPAWN_EGG('I'), WITHER_SPAWN_EGG('I'),
    IRON_GOLEM_SPAWN_EGG('I'), RAVAGER_SPAWN_EGG('I'), HOGLIN_SPAWN_EGG('I'), SKELETON_HORSE_SPAWN_EGG('I'),
    GUARDIAN_SPAWN_EGG('I'), ELDER_GUARDIAN_SPAWN_EGG('I'), VEX_SPAWN_EGG('I'), VILLAGER_SPAWN_EGG('I'),
    AXOLOTL_SPAWN_EGG('I'), DOLPHIN_SPAWN_EGG('I'), CAMEL_SPAWN_EGG('I'), DONKEY_SPAWN_EGG('I'),
    STRIDER_SPAWN_EGG('I'), PARROT_SPAWN_EGG('I'), ALLAY_SPAWN_EGG('I'), BEE_SPAWN_EGG('I'), GOAT_SPAWN_EGG('I'),
    HUSK_SPAWN_EGG('I'), SKELETON_SPAWN_EGG('I'), HORSE_SPAWN_EGG('I'), CAT_SPAWN_EGG('I'), SHEEP_SPAWN_EGG('I'),
    COW_SPAWN_EGG('I'), CHICKEN_SPAWN_EGG('I'), FROG_SPAWN_EGG('I'), TURTLE_SPAWN_EGG('I'), LLAMA_SPAWN_EGG('I'),
    PANDA_SPAWN_EGG('I'), ARMADILLO_SPAWN_EGG('I'), RABBIT_SPAWN_EGG('I'), FOX_SPAWN_EGG('I'),
    SNIFFER_SPAWN_EGG('I'), BAT_SPAWN_EGG('I'), SQUID_SPAWN_EGG('I'), GLOW_SQUID_SPAWN_EGG('I'),
    MOOSHROOM_SPAWN_EGG('I'), WOLF_SPAWN_EGG('I'), TADPOLE_SPAWN_EGG('I'), SNOW_GOLEM_SPAWN_EGG('I'),
    PIG_SPAWN_EGG('I'), STRAY_SPAWN_EGG('I'), ZOMBIFIED_PIGLIN_SPAWN_EGG('I'), PIGLIN_BRUTE_SPAWN_EGG('I'),
    BLAZE_SPAWN_EGG('I'), MAGMA_CUBE_SPAWN_EGG('I'), SLIME_SPAWN_EGG('I'), SHULKER_SPAWN_EGG('I'),
    PHANTOM_SPAWN_EGG('I'), PILLAGER_SPAWN_EGG('I'), VINDICATOR_SPAWN_EGG('I'), EVOKER_SPAWN_EGG('I'),
    ENDERMITE_SPAWN_EGG('I'), WITHER_SKELETON_SPAWN_EGG('I'), ENDERMAN_SPAWN_EGG('I');

    /** ' ' air, 'B' a solid block, 'F' a food, 'I' any other item. */
    private final char kind;

    Material(char kind) {
        this.kind = kind;
    }

    public boolean isAir() { return kind == ' '; }
    public boolean isSolid() { return kind == 'B'; }
    public boolean isEdible() { return kind == 'F'; }
    public int getMaxStackSize() { return 64; }
}
