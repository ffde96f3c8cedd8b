// Part of the stand-in for the Paper server/API (see README): not the real Paper code.
package org.bukkit.attribute;

/** The attributes the plug-in sets, with the base value a mob starts with. */
public enum Attribute {
    GENERIC_MAX_HEALTH(20), GENERIC_MOVEMENT_SPEED(0.25), GENERIC_SCALE(1), GENERIC_ATTACK_DAMAGE(2),
    GENERIC_KNOCKBACK_RESISTANCE(0);

    private final double mobDefault;

    Attribute(double mobDefault) {
        this.mobDefault = mobDefault;
    }

    public double getMobDefault() {
        return mobDefault;
    }
}
