/*
 * Builds and handles the main pet menu: a 54-slot chest whose first 45 slots show one icon per
 * owned pet, with a holder-level info item in slot 49 and a shop button in slot 53. Each pet icon
 * stores its pet's UUID in persistent data; the click handler reads it back, toggles the pet
 * between spawned and stored, then rebuilds the menu on the next tick so icons show the new state.
 * The shop GUI is injected later through linkShop, and until then the shop button does nothing.
 * Menus are recognised by their private Holder type, not by title.
 */
package me.selmerex.anarchypets.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import me.selmerex.anarchypets.AnarchyPets;
import me.selmerex.anarchypets.ai.PetAIBrain;
import me.selmerex.anarchypets.api.PetData;
import me.selmerex.anarchypets.api.PetType;
import me.selmerex.anarchypets.managers.PetEvolutionManager;
import me.selmerex.anarchypets.managers.PetHolderManager;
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

public class PetMainGUI implements Listener {

    private static final String TITLE = ChatColor.DARK_PURPLE + "AnarchyPets";

    private final AnarchyPets plugin;
    private final PetManager petManager;
    private final PetHolderManager holderManager;
    private final PetEvolutionManager evolutionManager;
    private final PetAIBrain aiBrain;
    private final ConfigManager configManager;
    /**
     * Key under which each pet icon stores its pet UUID as a string; onClick relies on it being
     * absent from the info and shop items.
     */
    private final NamespacedKey petIdKey;
    /**
     * Not final because linkShop sets it after construction; it may still be null.
     */
    private PetShopGUI shopGUI;

    public PetMainGUI(AnarchyPets plugin, PetManager petManager, PetHolderManager holderManager,
                      PetEvolutionManager evolutionManager, PetAIBrain aiBrain, ConfigManager configManager) {
        this.plugin = plugin;
        this.petManager = petManager;
        this.holderManager = holderManager;
        this.evolutionManager = evolutionManager;
        this.aiBrain = aiBrain;
        this.configManager = configManager;
        this.petIdKey = new NamespacedKey(plugin, "gui_pet_id");
    }

    public void linkShop(PetShopGUI shopGUI) {
        this.shopGUI = shopGUI;
    }

    public void open(Player player) {
        Inventory inv = Bukkit.createInventory(new Holder(), 54, TITLE);

        List<PetData> pets = petManager.getPetsForOwner(player.getUniqueId());
        int slot = 0;
        for (PetData data : pets) {
            // Slots 45 to 53 form the bottom row reserved for control items, so pets beyond the
            // 45th are not shown.
            if (slot >= 45) break;
            inv.setItem(slot++, buildPetIcon(data));
        }

        // The holder level doubles as the slot count shown in the lore.
        int holderLevel = holderManager.getHolder(player.getUniqueId()).getLevel();
        inv.setItem(49, buildInfoItem(Material.NETHER_STAR, ChatColor.AQUA + "Pet Holder: Level " + holderLevel,
                List.of(ChatColor.GRAY + "Slotlar: " + holderLevel,
                        ChatColor.GRAY + "/petholder buyrug'i bilan ko'ring")));

        inv.setItem(53, buildInfoItem(Material.EMERALD, ChatColor.GREEN + "Token Do'koni",
                List.of(ChatColor.GRAY + "Bosing va xarid qiling")));

        player.openInventory(inv);
    }

    private ItemStack buildPetIcon(PetData data) {
        Material material = resolveIcon(data.getType());
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        boolean spawned = petManager.isSpawned(data);

        // Priority is abandoned red, ownerless gray, injured yellow, spawned green, else white; a
        // pet that is both injured and spawned shows yellow because injured is tested first.
        String statusColor = data.isAbandoned() ? "" + ChatColor.RED
                : data.isOwnerless() ? "" + ChatColor.GRAY
                : data.isInjured() ? "" + ChatColor.YELLOW
                : spawned ? "" + ChatColor.GREEN : "" + ChatColor.WHITE;
        meta.setDisplayName(statusColor + data.getCustomName()
                + ChatColor.DARK_GRAY + " (" + data.getType().getDisplayName() + ")");

        List<String> lore = new ArrayList<>();
        // The max level is asked of the evolution manager for each pet rather than being a fixed
        // cap.
        lore.add(ChatColor.GRAY + "Level: " + ChatColor.WHITE + data.getLevel() + "/" + evolutionManager.getMaxLevelFor(data));
        lore.add(ChatColor.GRAY + "XP: " + ChatColor.WHITE + data.getXp()
                + ChatColor.GRAY + " (keyingisiga: " + evolutionManager.getXpToNextLevel(data) + ")");
        // Loyalty is printed without decimals, so 72.6 becomes "73%".
        lore.add(ChatColor.GRAY + "Sadoqat: " + ChatColor.LIGHT_PURPLE + String.format("%.0f%%", data.getLoyalty())
                + ChatColor.GRAY + " (" + aiBrain.describeLoyalty(data) + ")");
        lore.add(ChatColor.GRAY + "Kayfiyat: " + ChatColor.AQUA + aiBrain.describeMood(data));
        lore.add(ChatColor.GRAY + "Rejim: " + ChatColor.WHITE + data.getMode().getDisplayName());
        // Uses the same priority as the name colour, so the status line and the colour agree.
        if (data.isAbandoned()) lore.add(ChatColor.RED + "Sizni tashlab ketdi!");
        else if (data.isOwnerless()) lore.add(ChatColor.GRAY + "Egasiz qoldi");
        else if (data.isInjured()) lore.add(ChatColor.YELLOW + "Davolanmoqda...");
        else lore.add(spawned ? ChatColor.GREEN + "Chaqirilgan - bosib qaytaring"
                : ChatColor.WHITE + "Bosib chaqiring");

        meta.setLore(lore);
        // This id is the only link from the icon back to the pet; onClick looks the pet up again
        // by it, so a pet that no longer exists is ignored.
        meta.getPersistentDataContainer().set(petIdKey, PersistentDataType.STRING, data.getPetId().toString());
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildInfoItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * A few types get fixed icons; every other type uses its spawn egg.
     */
    private Material resolveIcon(PetType type) {
        return switch (type) {
            case WARDEN -> Material.SCULK_CATALYST;
            case ENDER_DRAGON -> Material.DRAGON_EGG;
            case WITHER -> Material.NETHER_STAR;
            case IRON_GOLEM -> Material.IRON_BLOCK;
            case STARTER -> Material.PLAYER_HEAD;
            case VILLAGER -> Material.EMERALD;
            default -> spawnEggOrFallback(type);
        };
    }

    /**
     * Derives WOLF_SPAWN_EGG from entity type WOLF; Material.valueOf throws
     * IllegalArgumentException when no such constant exists, and that case falls back to a bone.
     */
    private Material spawnEggOrFallback(PetType type) {
        try {
            return Material.valueOf(type.getEntityType().name() + "_SPAWN_EGG");
        } catch (IllegalArgumentException ex) {
            return Material.BONE;
        }
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Only menus created by open carry a Holder, so this listener ignores every other
        // inventory.
        if (!(event.getInventory().getHolder() instanceof Holder)) return;
        // Cancelled before any other check, so nothing can be taken out of or put into the menu,
        // even for non-player clickers or empty slots.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || !clicked.hasItemMeta()) return;
        ItemMeta meta = clicked.getItemMeta();

        // The shop button carries no pet id, so it is handled before the id lookup.
        // Inventories are opened on the next tick, since opening one inside a click event is unsafe.
        if (event.getSlot() == 53) {
            if (shopGUI != null) Bukkit.getScheduler().runTask(plugin, () -> shopGUI.open(player));
            return;
        }

        // The holder info item in slot 49 carries no id and stops here.
        String petIdStr = meta.getPersistentDataContainer().get(petIdKey, PersistentDataType.STRING);
        if (petIdStr == null) return;
        UUID petId = UUID.fromString(petIdStr);
        Optional<PetData> maybeData = petManager.findById(petId);
        if (maybeData.isEmpty()) return;
        PetData data = maybeData.get();

        // A spawned pet is despawned whatever its status; only summoning is blocked for injured,
        // abandoned or ownerless pets, and for those a click only refreshes the menu.
        if (petManager.isSpawned(data)) {
            petManager.despawn(data);
            player.sendMessage(configManager.getPrefix() + data.getCustomName() + " qaytarildi.");
        } else if (!data.isInjured() && !data.isAbandoned() && !data.isOwnerless()) {
            boolean summoned = petManager.summon(data, player.getLocation());
            if (summoned) {
                player.sendMessage(configManager.getPrefix() + data.getCustomName() + " chaqirildi!");
            } else {
                player.sendMessage(configManager.getPrefix() + ChatColor.RED + "Chunk yuklanmagan yoki holat mos emas.");
            }
        }

        // Rebuilt on the next tick even when nothing changed, so colours and lore stay current.
        Bukkit.getScheduler().runTask(plugin, () -> open(player));
    }

    /**
     * Marker holder whose only role is the instanceof test in onClick.
     */
    private static class Holder implements InventoryHolder {
        @Override
        public Inventory getInventory() { return null; }
    }
}
