// Part of the stand-in for the Paper server/API (see README): not the real Paper code.
package org.bukkit.inventory;

/** A chest-like inventory: numbered slots, a holder and a title. */
public class Inventory {

    private final InventoryHolder holder;
    private final String title;
    protected final ItemStack[] slots;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }
    public String getTitle() { return title; }
    public int getSize() { return slots.length; }

    /** The slot's own stack (null when empty), so changing it changes the inventory. */
    public ItemStack getItem(int index) {
        ItemStack item = slots[index];
        return item == null || item.getAmount() <= 0 ? null : item;
    }

    public void setItem(int index, ItemStack item) {
        slots[index] = item;
    }

    /** The slots' own stacks, as on the real server. */
    public ItemStack[] getContents() {
        ItemStack[] copy = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) copy[i] = getItem(i);
        return copy;
    }

    public void clear() {
        java.util.Arrays.fill(slots, null);
    }

    /** Puts the items into empty slots, a full stack at most per slot; false when they did not all fit. */
    public boolean addItem(ItemStack item) {
        int left = item.getAmount();
        for (int i = 0; i < slots.length && left > 0; i++) {
            if (getItem(i) != null) continue;
            ItemStack part = item.clone();
            part.setAmount(Math.min(left, item.getType().getMaxStackSize()));
            slots[i] = part;
            left -= part.getAmount();
        }
        return left == 0;
    }
}
