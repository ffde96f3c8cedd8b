// Part of the stand-in for the Paper server/API (see README): not the real Paper code.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable {

    private String displayName;
    private List<String> lore;
    private PersistentDataContainer pdc = new PersistentDataContainer();

    public boolean hasDisplayName() { return displayName != null; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { this.displayName = name; }
    public boolean hasLore() { return lore != null; }
    public List<String> getLore() { return lore != null ? new ArrayList<>(lore) : null; }
    /**
     * An empty list is kept here, so hasLore then gives true, whereas Paper stores no lore for an
     * empty list.
     */
    public void setLore(List<String> lore) { this.lore = lore != null ? new ArrayList<>(lore) : null; }
    public PersistentDataContainer getPersistentDataContainer() { return pdc; }

    public boolean isEmpty() {
        return displayName == null && lore == null && pdc.isEmpty();
    }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.setLore(lore);
        copy.pdc = pdc.copy();
        return copy;
    }
}
