// Part of the stand-in for the Paper server/API (see README): not the real Paper code.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** A mob's gear, a stack and a drop chance for each slot. */
public class EntityEquipment {

    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);

    /**
     * A slot never set, or set to null, gives null in this stub, whereas Paper's equipment always
     * returns an AIR stack for an empty slot.
     */
    public ItemStack getItem(EquipmentSlot slot) { return items.get(slot); }

    public void setItem(EquipmentSlot slot, ItemStack item) {
        if (item == null) items.remove(slot);
        else items.put(slot, item);
    }

    public ItemStack getItemInMainHand() { return getItem(EquipmentSlot.HAND); }
    public ItemStack getHelmet() { return getItem(EquipmentSlot.HEAD); }
    public ItemStack getChestplate() { return getItem(EquipmentSlot.CHEST); }
    public ItemStack getLeggings() { return getItem(EquipmentSlot.LEGS); }
    public ItemStack getBoots() { return getItem(EquipmentSlot.FEET); }
    public void setItemInMainHand(ItemStack item) { setItem(EquipmentSlot.HAND, item); }
    public void setHelmet(ItemStack item) { setItem(EquipmentSlot.HEAD, item); }
    public void setChestplate(ItemStack item) { setItem(EquipmentSlot.CHEST, item); }
    public void setLeggings(ItemStack item) { setItem(EquipmentSlot.LEGS, item); }
    public void setBoots(ItemStack item) { setItem(EquipmentSlot.FEET, item); }
    public void setItemInMainHandDropChance(float chance) { dropChances.put(EquipmentSlot.HAND, chance); }
    public void setHelmetDropChance(float chance) { dropChances.put(EquipmentSlot.HEAD, chance); }
    public void setChestplateDropChance(float chance) { dropChances.put(EquipmentSlot.CHEST, chance); }
    public void setLeggingsDropChance(float chance) { dropChances.put(EquipmentSlot.LEGS, chance); }
    public void setBootsDropChance(float chance) { dropChances.put(EquipmentSlot.FEET, chance); }

    /** Each stack drops with its slot's chance, which is 1 until set. */
    public List<ItemStack> dropsOnDeath() {
        List<ItemStack> drops = new ArrayList<>();
        items.forEach((slot, item) -> {
            if (!item.getType().isAir() && Math.random() < dropChances.getOrDefault(slot, 1f)) drops.add(item.clone());
        });
        return drops;
    }
}
