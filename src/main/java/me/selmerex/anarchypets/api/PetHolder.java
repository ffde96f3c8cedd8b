/*
 * Per-player holder record: an owner, a level from 1 to MAX_LEVEL that also serves as the slot
 * count, and an optional safe home location that is null when unset.
 */
package me.selmerex.anarchypets.api;

import java.util.UUID;

import org.bukkit.Location;

/**
 * Har bir o'yinchining "PetHolder"i: darajasi (slotlar soni) va
 * xavfsiz uy joyini saqlaydi.
 */
public class PetHolder {

    public static final int MAX_LEVEL = 5;

    private UUID ownerId;
    private int level; // 1..5, slotlar soni shuncha
    private Location safeHome; // xavfsiz uy joyi

    public PetHolder(UUID ownerId) {
        this.ownerId = ownerId;
        this.level = 1;
        this.safeHome = null;
    }

    public PetHolder(UUID ownerId, int level, Location safeHome) {
        this.ownerId = ownerId;
        // Out-of-range levels are clamped rather than rejected: 0 becomes 1 and 7 becomes 5, and
        // setLevel does the same.
        this.level = Math.max(1, Math.min(MAX_LEVEL, level));
        this.safeHome = safeHome;
    }

    public UUID getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(UUID ownerId) {
        this.ownerId = ownerId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = Math.max(1, Math.min(MAX_LEVEL, level));
    }

    /**
     * Returns false and leaves the level unchanged at MAX_LEVEL, so callers can tell whether an
     * upgrade happened.
     */
    public boolean levelUp() {
        if (level >= MAX_LEVEL) return false;
        level++;
        return true;
    }

    /** Slotlar soni darajaga teng. */
    public int getSlots() {
        return level;
    }

    public Location getSafeHome() {
        return safeHome;
    }

    public void setSafeHome(Location safeHome) {
        this.safeHome = safeHome;
    }

    public boolean hasSafeHome() {
        return safeHome != null;
    }
}
