// Part of the stand-in for the Paper server/API (see README): not the real Paper code.
package org.bukkit.entity;

import java.util.UUID;

import com.destroystokyo.paper.entity.Pathfinder;

import org.bukkit.Location;

/** A mob: it has a target and walks where its pathfinder sends it; it has no mind of its own. */
public class Mob extends LivingEntity {

    private final Pathfinder pathfinder = new Pathfinder(this);
    private LivingEntity target;

    public Mob(EntityType type, Location location) {
        super(UUID.randomUUID(), type, location);
    }

    public void setTarget(LivingEntity target) { this.target = target; }
    public LivingEntity getTarget() { return target; }
    public Pathfinder getPathfinder() { return pathfinder; }

    @Override
    public void tick() {
        pathfinder.tick();
        super.tick();
    }
}
