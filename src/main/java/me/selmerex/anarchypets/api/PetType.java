/*
 * Defines a fixed catalogue of pet kinds. Each kind binds a Bukkit entity type to a display name,
 * a rarity tier, base health, damage and speed, ride and flight flags, an aura particle and a
 * string key for its ability. Callers read these through plain getters, and fromString turns user
 * text back into a constant. The nested Rarity enum sorts the constants into tiers, and isBoss and
 * isStarter are shortcuts over it. All fields are final and set once in the constructor, so a
 * constant's values never change during a run.
 */
package me.selmerex.anarchypets.api;

import org.bukkit.Particle;
import org.bukkit.entity.EntityType;

/**
 * Declaration order matters. values() returns constants in this order, and fromString returns the
 * first one that matches.
 */
public enum PetType {

    /**
     * Arguments run in this order: entity, display name, rarity, health, damage, speed, rideable,
     * fly-capable, particle and ability key. STARTER spawns as EntityType.ZOMBIE, the same as
     * ZOMBIE below, so the entity type alone cannot tell which pet kind is meant.
     */
    STARTER(EntityType.ZOMBIE, "Mini-Sen", Rarity.STARTER, 16.0, 0.5, 0.25, false, false,
            Particle.END_ROD, "starter_clone"),
    WARDEN(EntityType.WARDEN, "Warden", Rarity.BOSS, 100.0, 12.0, 0.15, true, false,
            Particle.SCULK_SOUL, "warden_sonic_boom"),
    /**
     * ENDER_DRAGON and WITHER are the two BOSS entries that have both rideable and flyCapable set
     * to true.
     */
    ENDER_DRAGON(EntityType.ENDER_DRAGON, "Ender Dragon", Rarity.BOSS, 120.0, 15.0, 0.2, true, true,
            Particle.DRAGON_BREATH, "dragon_breath"),
    WITHER(EntityType.WITHER, "Wither", Rarity.BOSS, 80.0, 10.0, 0.2, true, true,
            Particle.SMOKE, "wither_skulls"),
    IRON_GOLEM(EntityType.IRON_GOLEM, "Iron Golem", Rarity.RARE, 80.0, 9.0, 0.2, true, false,
            Particle.CRIT, "golem_toss"),
    RAVAGER(EntityType.RAVAGER, "Ravager", Rarity.RARE, 28.0, 8.0, 0.25, true, false,
            Particle.CLOUD, "ravager_roar"),
    HOGLIN(EntityType.HOGLIN, "Hoglin", Rarity.RARE, 50.0, 7.0, 0.3, true, false,
            Particle.LAVA, "hoglin_nether_rage"),
    SKELETON_HORSE(EntityType.SKELETON_HORSE, "Skeleton Horse", Rarity.RARE, 35.0, 3.5, 0.35, true, false,
            Particle.SOUL_FIRE_FLAME, "skeleton_horse_water"),
    GUARDIAN(EntityType.GUARDIAN, "Guardian", Rarity.RARE, 60.0, 8.0, 0.2, true, false,
            Particle.BUBBLE_POP, "guardian_laser"),
    ELDER_GUARDIAN(EntityType.ELDER_GUARDIAN, "Elder Guardian", Rarity.RARE, 110.0, 9.0, 0.15, true, false,
            Particle.BUBBLE_POP, "elder_guardian_beam"),
    VEX(EntityType.VEX, "Vex", Rarity.RARE, 18.0, 7.0, 0.4, true, true,
            Particle.WITCH, "vex_phase"),
    VILLAGER(EntityType.VILLAGER, "Villager", Rarity.RARE, 24.0, 1.0, 0.2, false, false,
            Particle.HAPPY_VILLAGER, "villager_trade"),

    AXOLOTL(EntityType.AXOLOTL, "Axolotl", Rarity.UNCOMMON, 14.0, 2.0, 0.3, true, false,
            Particle.HEART, "axolotl_regen"),
    DOLPHIN(EntityType.DOLPHIN, "Dolphin", Rarity.UNCOMMON, 12.0, 3.0, 0.35, true, false,
            Particle.BUBBLE_POP, "dolphin_speed_burst"),
    CAMEL(EntityType.CAMEL, "Camel", Rarity.UNCOMMON, 32.0, 3.0, 0.25, true, false,
            Particle.CLOUD, "camel_dash"),
    DONKEY(EntityType.DONKEY, "Donkey", Rarity.UNCOMMON, 30.0, 2.0, 0.25, true, false,
            Particle.HAPPY_VILLAGER, "donkey_backpack"),
    STRIDER(EntityType.STRIDER, "Strider", Rarity.UNCOMMON, 25.0, 1.0, 0.3, true, false,
            Particle.FLAME, "strider_lava_splash"),
    PARROT(EntityType.PARROT, "Parrot", Rarity.UNCOMMON, 12.0, 1.0, 0.4, true, true,
            Particle.NOTE, "parrot_sound_alert"),
    /**
     * ALLAY is the only entry with base damage 0.0. It is also one of the few that can fly but
     * cannot be ridden.
     */
    ALLAY(EntityType.ALLAY, "Allay", Rarity.UNCOMMON, 15.0, 0.0, 0.4, false, true,
            Particle.GLOW, "allay_loot_collect"),
    BEE(EntityType.BEE, "Bee", Rarity.UNCOMMON, 14.0, 3.0, 0.4, true, true,
            Particle.FALLING_HONEY, "bee_sting"),
    GOAT(EntityType.GOAT, "Goat", Rarity.UNCOMMON, 30.0, 5.0, 0.3, true, false,
            Particle.CLOUD, "goat_ram"),

    HUSK(EntityType.HUSK, "Husk", Rarity.COMMON, 20.0, 4.0, 0.25, true, false,
            Particle.ASH, "husk_hunger"),
    ZOMBIE(EntityType.ZOMBIE, "Zombie", Rarity.COMMON, 20.0, 4.0, 0.25, true, false,
            Particle.SMOKE, "zombie_swarm"),
    SKELETON(EntityType.SKELETON, "Skeleton", Rarity.COMMON, 20.0, 4.0, 0.25, true, false,
            Particle.CRIT, "skeleton_arrow_saver"),
    HORSE(EntityType.HORSE, "Horse", Rarity.COMMON, 30.0, 3.0, 0.35, true, false,
            Particle.HEART, "horse_jump_boost"),
    CAT(EntityType.CAT, "Cat", Rarity.COMMON, 18.0, 2.5, 0.35, true, false,
            Particle.CRIT, "cat_scream"),
    SHEEP(EntityType.SHEEP, "Sheep", Rarity.COMMON, 25.0, 1.5, 0.2, true, false,
            Particle.CLOUD, "sheep_wool_shield"),
    COW(EntityType.COW, "Cow", Rarity.COMMON, 30.0, 2.0, 0.2, true, false,
            Particle.HAPPY_VILLAGER, "cow_milk_purify"),
    CHICKEN(EntityType.CHICKEN, "Chicken", Rarity.COMMON, 12.0, 0.5, 0.3, true, false,
            Particle.CLOUD, "chicken_feather_fall"),
    FROG(EntityType.FROG, "Frog", Rarity.COMMON, 6.0, 1.5, 0.35, true, false,
            Particle.BUBBLE_POP, "frog_tongue_grab"),
    TURTLE(EntityType.TURTLE, "Turtle", Rarity.COMMON, 8.0, 1.0, 0.15, true, false,
            Particle.CLOUD, "turtle_shell_block"),
    LLAMA(EntityType.LLAMA, "Llama", Rarity.COMMON, 10.0, 1.5, 0.25, true, false,
            Particle.CLOUD, "llama_spit_knockback"),
    PANDA(EntityType.PANDA, "Panda", Rarity.COMMON, 12.0, 2.0, 0.2, true, false,
            Particle.HAPPY_VILLAGER, "panda_roll_slap"),
    /**
     * Rarity comes from the argument, not from where a constant sits. ARMADILLO, SNIFFER,
     * GLOW_SQUID, MOOSHROOM and WOLF are UNCOMMON even though they sit in a run of COMMON entries.
     */
    ARMADILLO(EntityType.ARMADILLO, "Armadillo", Rarity.UNCOMMON, 14.0, 1.5, 0.2, true, false,
            Particle.CRIT, "armadillo_crit_block"),
    /**
     * The display name need not match the entity. BADGER spawns as a RABBIT and BABY_ANIMAL spawns
     * as a PIG.
     */
    BADGER(EntityType.RABBIT, "Badger", Rarity.COMMON, 10.0, 2.0, 0.3, true, false,
            Particle.CLOUD, "badger_bow_blocker"),
    FOX(EntityType.FOX, "Fox", Rarity.COMMON, 10.0, 2.0, 0.35, true, false,
            Particle.HEART, "fox_weapon_disarm"),
    SNIFFER(EntityType.SNIFFER, "Sniffer", Rarity.UNCOMMON, 16.0, 3.0, 0.2, true, false,
            Particle.HAPPY_VILLAGER, "sniffer_ground_pound"),
    BAT(EntityType.BAT, "Bat", Rarity.COMMON, 6.0, 1.0, 0.4, true, true,
            Particle.SMOKE, "bat_echolocation_distract"),
    SQUID(EntityType.SQUID, "Squid", Rarity.COMMON, 8.0, 1.5, 0.3, true, false,
            Particle.SQUID_INK, "squid_ink_slap"),
    GLOW_SQUID(EntityType.GLOW_SQUID, "Glow Squid", Rarity.UNCOMMON, 8.0, 1.5, 0.3, true, false,
            Particle.GLOW, "glow_squid_flash_bump"),
    MOOSHROOM(EntityType.MOOSHROOM, "Mooshroom", Rarity.UNCOMMON, 12.0, 2.5, 0.2, true, false,
            Particle.HAPPY_VILLAGER, "mooshroom_horn_hit"),
    WOLF(EntityType.WOLF, "Wolf", Rarity.UNCOMMON, 16.0, 3.5, 0.3, true, false,
            Particle.CRIT, "wolf_crunch_bite"),

    TADPOLE(EntityType.TADPOLE, "Tadpole", Rarity.COMMON, 4.0, 0.5, 0.3, true, false,
            Particle.BUBBLE_POP, "tadpole_tail_whip"),
    SNOW_GOLEM(EntityType.SNOW_GOLEM, "Snow Golem", Rarity.UNCOMMON, 10.0, 2.0, 0.2, true, false,
            Particle.SNOWFLAKE, "snow_golem_iceball"),
    BABY_ANIMAL(EntityType.PIG, "Baby Animal", Rarity.COMMON, 6.0, 1.0, 0.35, true, false,
            Particle.HEART, "baby_animal_ankle_bite"),

    STRAY(EntityType.STRAY, "Stray", Rarity.RARE, 14.0, 4.0, 0.25, true, false,
            Particle.SNOWFLAKE, "stray_ice_arrow"),
    ZOMBIFIED_PIGLIN(EntityType.ZOMBIFIED_PIGLIN, "Zombified Piglin", Rarity.RARE, 16.0, 5.0, 0.25, true, false,
            Particle.FLAME, "piglin_gold_slash"),
    PIGLIN_BRUTE(EntityType.PIGLIN_BRUTE, "Piglin Brute", Rarity.RARE, 20.0, 6.0, 0.25, true, false,
            Particle.CRIT, "piglin_brute_axe_chop"),
    BLAZE(EntityType.BLAZE, "Blaze", Rarity.RARE, 14.0, 5.0, 0.3, true, true,
            Particle.FLAME, "blaze_triple_fireball"),
    MAGMA_CUBE(EntityType.MAGMA_CUBE, "Magma Cube", Rarity.RARE, 16.0, 4.0, 0.25, true, false,
            Particle.LAVA, "magma_cube_stomp"),
    SLIME(EntityType.SLIME, "Slime", Rarity.UNCOMMON, 12.0, 3.0, 0.25, true, false,
            Particle.CLOUD, "slime_sticky_hit"),
    /**
     * SHULKER has the lowest base speed in the list, 0.1.
     */
    SHULKER(EntityType.SHULKER, "Shulker", Rarity.RARE, 18.0, 4.0, 0.1, true, false,
            Particle.PORTAL, "shulker_levitation_bullet"),
    PHANTOM(EntityType.PHANTOM, "Phantom", Rarity.RARE, 10.0, 4.0, 0.35, true, true,
            Particle.SMOKE, "phantom_dive_bomb"),

    PILLAGER(EntityType.PILLAGER, "Pillager", Rarity.RARE, 16.0, 4.5, 0.25, true, false,
            Particle.CRIT, "pillager_crossbow_shot"),
    VINDICATOR(EntityType.VINDICATOR, "Vindicator", Rarity.RARE, 18.0, 6.0, 0.3, true, false,
            Particle.CRIT, "vindicator_heavy_axe"),
    EVOKER(EntityType.EVOKER, "Evoker", Rarity.RARE, 16.0, 5.0, 0.2, true, false,
            Particle.WITCH, "evoker_fang_strike"),
    ENDERMITE(EntityType.ENDERMITE, "Endermite", Rarity.UNCOMMON, 6.0, 2.0, 0.35, true, false,
            Particle.PORTAL, "endermite_bite_teleport"),
    WITHER_SKELETON(EntityType.WITHER_SKELETON, "Wither Skeleton", Rarity.RARE, 18.0, 6.0, 0.25, true, false,
            Particle.SMOKE, "wither_skeleton_slash"),
    ENDERMAN(EntityType.ENDERMAN, "Enderman", Rarity.RARE, 24.0, 7.0, 0.3, true, false,
            Particle.PORTAL, "enderman_backstab");

    /**
     * Shared by every pet of this kind. It is not unique across constants, since STARTER and
     * ZOMBIE both hold ZOMBIE.
     */
    private final EntityType entityType;
    private final String displayName;
    private final Rarity rarity;
    private final double baseHealth;
    private final double baseDamage;
    private final double baseSpeed;
    private final boolean rideable;
    private final boolean flyCapable;
    private final Particle auraParticle;
    /**
     * Identifies the ability only as a string. Nothing in this enum checks it against any
     * registry.
     */
    private final String abilityKey;

    /**
     * Each argument is stored exactly as passed, in the same order the constant lists them.
     */
    PetType(EntityType entityType,
                  String displayName,
                  Rarity rarity,
                  double baseHealth,
                  double baseDamage,
                  double baseSpeed,
                  boolean rideable,
                  boolean flyCapable,
                  Particle auraParticle,
                  String abilityKey) {
        this.entityType   = entityType;
        this.displayName  = displayName;
        this.rarity       = rarity;
        this.baseHealth   = baseHealth;
        this.baseDamage   = baseDamage;
        this.baseSpeed    = baseSpeed;
        this.rideable     = rideable;
        this.flyCapable   = flyCapable;
        this.auraParticle = auraParticle;
        this.abilityKey   = abilityKey;
    }

    public EntityType getEntityType() { return entityType; }
    public String getDisplayName() { return displayName; }
    /**
     * Only spaces are replaced. For example, "Ender Dragon" becomes "Ender_Dragon" and "Zombified
     * Piglin" becomes "Zombified_Piglin". The hyphen in "Mini-Sen" is kept, and names without
     * spaces come back unchanged.
     */
    public String getSafeName() { return displayName.replace(' ', '_'); }
    public Rarity getRarity() { return rarity; }
    public double getBaseHealth() { return baseHealth; }
    public double getBaseDamage() { return baseDamage; }
    public double getBaseSpeed() { return baseSpeed; }
    public boolean isRideable() { return rideable; }
    public boolean isFlyCapable() { return flyCapable; }
    public Particle getAuraParticle() { return auraParticle; }
    public String getAbilityKey() { return abilityKey; }
    /**
     * Among the listed constants, this holds only for WARDEN, ENDER_DRAGON and WITHER.
     */
    public boolean isBoss() { return rarity == Rarity.BOSS; }
    /**
     * This checks identity, not the entity type. ZOMBIE spawns the same entity but returns false
     * here.
     */
    public boolean isStarter() { return this == STARTER; }

    // Matches the constant name, display name or underscored display name, ignoring case.
    public static PetType fromString(String s) {
        // A null argument returns null at once, without scanning the constants.
        if (s == null) return null;
        // The loop walks constants in declaration order and stops at the first match. If one
        // string matched two constants, the earlier one would win.
        for (PetType t : values()) {
            // There are three ways to match, all ignoring case. "ender_dragon" matches
            // ENDER_DRAGON by constant name, and also by safe name. "ender dragon" matches it by
            // display name. "mini-sen" reaches STARTER only through its display name, while
            // "starter" reaches it through the constant name.
            if (t.name().equalsIgnoreCase(s)
                    || t.displayName.equalsIgnoreCase(s)
                    || t.getSafeName().equalsIgnoreCase(s))
                return t;
        }
        // Unknown text yields null rather than an exception, unlike valueOf. Every caller must
        // therefore check the result for null before using it.
        return null;
    }

    /**
     * The tiers are declared from STARTER up to BOSS, so ordinal() and compareTo rank them in that
     * order. Reordering these constants would change any such comparison.
     */
    public enum Rarity {
        STARTER, COMMON, UNCOMMON, RARE, BOSS
    }
}
