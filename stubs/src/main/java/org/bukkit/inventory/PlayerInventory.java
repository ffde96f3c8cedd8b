// Part of the stand-in for the Paper server/API (see README): not the real Paper code.
package org.bukkit.inventory;

import org.bukkit.Material;

/** 36 slots, the main hand being slot 0, and four armour slots. */
public class PlayerInventory extends Inventory {

    private final ItemStack[] armor = new ItemStack[4];

    public PlayerInventory(InventoryHolder holder) {
        super(holder, 36, "Inventory");
    }

    /** Never null: an AIR stack when the hand is empty. */
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(0);
        return item != null ? item : new ItemStack(Material.AIR, 0);
    }

    public void setItemInMainHand(ItemStack item) { setItem(0, item); }

    public ItemStack getBoots() { return armor[0]; }
    public ItemStack getLeggings() { return armor[1]; }
    public ItemStack getChestplate() { return armor[2]; }
    public ItemStack getHelmet() { return armor[3]; }
    public void setBoots(ItemStack item) { armor[0] = item; }
    public void setLeggings(ItemStack item) { armor[1] = item; }
    public void setChestplate(ItemStack item) { armor[2] = item; }
    public void setHelmet(ItemStack item) { armor[3] = item; }

    @Override
    public void clear() {
        super.clear();
        java.util.Arrays.fill(armor, null);
    }
}
