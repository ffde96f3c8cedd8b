// Part of the stand-in for the Paper server/API (see README): not the real Paper code.
package com.destroystokyo.paper.entity;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Mob;

/** Walks its mob in a straight line along the ground toward the spot it was given, a bounded step a tick. */
public class Pathfinder {

    /** Blocks a tick per unit of movement speed and of the speed asked for. */
    private static final double STEP_FACTOR = 3.0;

    private final Mob mob;
    private Location destination;
    private double speed;

    public Pathfinder(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(Location location, double speed) {
        this.destination = location.clone();
        this.speed = speed;
        return true;
    }

    public void tick() {
        if (destination == null) return;
        Location here = mob.getLocation();
        double dx = destination.getX() - here.getX();
        double dz = destination.getZ() - here.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 0.3) {
            destination = null;
            return;
        }
        double step = Math.min(dist, mob.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue() * speed * STEP_FACTOR);
        here.add(dx / dist * step, 0, dz / dist * step);
        here.setYaw((float) Math.toDegrees(Math.atan2(-dx, dz)));
        mob.teleport(here);
    }
}
