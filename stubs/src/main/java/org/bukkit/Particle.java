// Part of the stand-in for the Paper server/API (see README): not the real Paper code.
package org.bukkit;

/** The particles the plug-in draws. */
public enum Particle {
    END_ROD, SCULK_SOUL, DRAGON_BREATH, SMOKE, CRIT, CLOUD, LAVA, SOUL_FIRE_FLAME, BUBBLE_POP, WITCH,
    HAPPY_VILLAGER, HEART, FLAME, NOTE, GLOW, FALLING_HONEY, ASH, SQUID_INK, SNOWFLAKE, PORTAL, TOTEM_OF_UNDYING
}
