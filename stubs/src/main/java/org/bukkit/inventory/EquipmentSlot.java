// Part of the stand-in for the Paper server/API (see README): not the real Paper code.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD
}
