// Part of the stand-in for the Paper server/API (see README): not the real Paper code.
package org.bukkit.entity;

import org.bukkit.Location;

public class Zombie extends Mob {

    private boolean shouldBurnInDay = true;
    private boolean baby;

    public Zombie(EntityType type, Location location) {
        super(type, location);
    }

    public boolean shouldBurnInDay() { return shouldBurnInDay; }
    public void setShouldBurnInDay(boolean burn) { this.shouldBurnInDay = burn; }
    public boolean isBaby() { return baby; }
    public void setBaby(boolean baby) { this.baby = baby; }
}
