// Part of the stand-in for the Paper server/API (see README): not the real Paper code.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends LivingEntity implements InventoryHolder {

    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private volatile Inventory openTop;

    public HumanEntity(UUID uuid, String name, Location location) {
        super(uuid, EntityType.PLAYER, location);
        this.name = name;
    }

    @Override
    public String getName() { return name; }

    @Override
    public PlayerInventory getInventory() { return inventory; }

    /** Opening one inventory closes the one that was open. */
    public void openInventory(Inventory inventory) { this.openTop = inventory; }

    /** The inventory this player has open above their own, or null. */
    public Inventory getOpenTop() { return openTop; }
}
