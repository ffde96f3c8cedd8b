// Part of the stand-in for the Paper server/API (see README): not the real Paper code.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
