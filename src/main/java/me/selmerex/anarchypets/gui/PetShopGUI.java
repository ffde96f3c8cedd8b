/*
 * Sells pets for token items: tokens are ordinary stacks marked with a persistent-data flag,
 * counted and removed directly from the player's inventory. The menu lists one icon per
 * non-starter pet type, priced by rarity through the config. A click on a type icon checks the
 * balance, removes that many tokens, creates the pet and reopens the menu so the balance item
 * updates. The main GUI reference is injected through linkMainGui.
 */
package me.selmerex.anarchypets.gui;

import java.util.ArrayList;
import java.util.List;

import me.selmerex.anarchypets.AnarchyPets;
import me.selmerex.anarchypets.api.PetType;
import me.selmerex.anarchypets.managers.PetManager;
import me.selmerex.anarchypets.storage.ConfigManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class PetShopGUI implements Listener {

    private static final String TITLE = ChatColor.GREEN + "Token Do'koni";
    /**
     * Material and name only decide how new tokens look; isToken checks nothing but the flag under
     * tokenKey.
     */
    public static final Material TOKEN_MATERIAL = Material.PRISMARINE_CRYSTALS;
    public static final String TOKEN_NAME = ChatColor.LIGHT_PURPLE + "AnarchyPets Token";

    private final AnarchyPets plugin;
    private final PetManager petManager;
    private final ConfigManager configManager;
    private final NamespacedKey tokenKey;
    private final NamespacedKey shopTypeKey;
    /**
     * Set after construction by linkMainGui; may be null.
     */
    private PetMainGUI mainGUI;

    public PetShopGUI(AnarchyPets plugin, PetManager petManager, ConfigManager configManager) {
        this.plugin = plugin;
        this.petManager = petManager;
        this.configManager = configManager;
        this.tokenKey = new NamespacedKey(plugin, "is_token");
        this.shopTypeKey = new NamespacedKey(plugin, "shop_pet_type");
    }

    public void linkMainGui(PetMainGUI mainGUI) {
        this.mainGUI = mainGUI;
    }

    /**
     * Each token carries flag byte 1 under tokenKey, which is what countTokens and removeTokens
     * recognise.
     */
    public ItemStack createToken(int amount) {
        ItemStack item = new ItemStack(TOKEN_MATERIAL, amount);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(TOKEN_NAME);
        meta.getPersistentDataContainer().set(tokenKey, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }

    public int countTokens(Player player) {
        int total = 0;
        // Sums stack sizes over every slot of the inventory contents, so stacks of 3 and 5 give 8.
        for (ItemStack item : player.getInventory().getContents()) {
            if (isToken(item)) total += item.getAmount();
        }
        return total;
    }

    private boolean isToken(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        Byte flag = item.getItemMeta().getPersistentDataContainer().get(tokenKey, PersistentDataType.BYTE);
        // A missing key returns null, so plain or renamed prismarine crystals without the flag are
        // ignored.
        return flag != null && flag == 1;
    }

    public boolean removeTokens(Player player, int amount) {
        // Checked first so a short balance removes nothing rather than part of the amount.
        if (countTokens(player) < amount) return false;
        int remaining = amount;
        ItemStack[] contents = player.getInventory().getContents();
        // Takes from slots in inventory order until the amount is met; stacks of 3 and 5 with a
        // price of 6 end at 0 and 2.
        for (int i = 0; i < contents.length && remaining > 0; i++) {
            ItemStack item = contents[i];
            if (isToken(item)) {
                int take = Math.min(remaining, item.getAmount());
                item.setAmount(item.getAmount() - take);
                remaining -= take;
            }
        }
        // Resends the inventory to the client so the lowered stack sizes show at once.
        player.updateInventory();
        return true;
    }

    public void open(Player player) {
        Inventory inv = Bukkit.createInventory(new Holder(), 54, TITLE);
        int slot = 0;
        for (PetType type : PetType.values()) {
            // Starter types are never sold, and icons stop at slot 44 so the bottom row stays free
            // for the balance item in slot 49.
            if (type.isStarter()) continue;
            if (slot >= 45) break;
            inv.setItem(slot++, buildShopIcon(type));
        }
        inv.setItem(49, buildBalanceItem(player));
        player.openInventory(inv);
    }

    private ItemStack buildShopIcon(PetType type) {
        Material material = spawnEggOrFallback(type);
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // The price depends only on rarity, so all types of one rarity cost the same.
        int price = configManager.getShopPrice(type.getRarity());
        meta.setDisplayName(ChatColor.LIGHT_PURPLE + type.getDisplayName() + ChatColor.DARK_GRAY + " (" + type.getRarity() + ")");

        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Narxi: " + ChatColor.GOLD + price + " Token");
        lore.add(ChatColor.GRAY + "Base HP: " + ChatColor.WHITE + type.getBaseHealth());
        lore.add(ChatColor.GRAY + "Base Damage: " + ChatColor.WHITE + type.getBaseDamage());
        lore.add(type.isRideable() ? ChatColor.AQUA + "Minish: 7+ levelda ochiladi" : ChatColor.DARK_GRAY + "Minib bo'lmaydi");
        lore.add(ChatColor.YELLOW + "Xarid qilish uchun bosing");
        meta.setLore(lore);

        // The enum constant name is stored so onClick can turn the icon back into a PetType with
        // valueOf.
        meta.getPersistentDataContainer().set(shopTypeKey, PersistentDataType.STRING, type.name());
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildBalanceItem(Player player) {
        ItemStack item = new ItemStack(TOKEN_MATERIAL);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "Sizning Tokenlaringiz: " + countTokens(player));
        item.setItemMeta(meta);
        return item;
    }

    private Material spawnEggOrFallback(PetType type) {
        try {
            return Material.valueOf(type.getEntityType().name() + "_SPAWN_EGG");
        } catch (IllegalArgumentException ex) {
            return Material.BONE;
        }
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Only menus built by open carry this Holder; every click inside one is cancelled before
        // any other check.
        if (!(event.getInventory().getHolder() instanceof Holder)) return;
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || !clicked.hasItemMeta()) return;

        String typeStr = clicked.getItemMeta().getPersistentDataContainer().get(shopTypeKey, PersistentDataType.STRING);
        // The balance item has no type key, so clicking it does nothing.
        if (typeStr == null) return;

        PetType type = PetType.valueOf(typeStr);
        int price = configManager.getShopPrice(type.getRarity());

        // An unaffordable click costs nothing and only sends the red message.
        if (countTokens(player) < price) {
            player.sendMessage(configManager.getPrefix() + ChatColor.RED + "Tokeningiz yetarli emas! Kerak: " + price);
            return;
        }

        removeTokens(player, price);
        petManager.createPet(player.getUniqueId(), type);
        player.sendMessage(configManager.getPrefix() + ChatColor.GREEN + type.getDisplayName() + " sotib olindi!");
        // Reopens the shop so the balance item shows the reduced token count, on the next tick,
        // since opening an inventory inside a click event is unsafe.
        Bukkit.getScheduler().runTask(plugin, () -> open(player));
    }

    /**
     * Separate from the main menu's own Holder class, so each listener reacts only to its own
     * menu.
     */
    private static class Holder implements InventoryHolder {
        @Override
        public Inventory getInventory() { return null; }
    }
}
