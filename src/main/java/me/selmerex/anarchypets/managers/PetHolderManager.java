/*
 * Keeps an in-memory map from owner id to holder record; records are loaded from the database
 * asynchronously and written back asynchronously after an unload, upgrade or safe-home change.
 * Every read goes through getHolder, which creates a new holder for an owner not yet in the map,
 * so callers never get null. Upgrade limits and prices come from the config's max level and
 * per-level cost.
 */
package me.selmerex.anarchypets.managers;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.selmerex.anarchypets.AnarchyPets;
import me.selmerex.anarchypets.api.PetHolder;
import me.selmerex.anarchypets.storage.ConfigManager;
import me.selmerex.anarchypets.storage.DatabaseManager;

import org.bukkit.Location;

public class PetHolderManager {

    private final AnarchyPets plugin;
    private final DatabaseManager databaseManager;
    private final ConfigManager configManager;

    private final Map<UUID, PetHolder> holders = new ConcurrentHashMap<>();

    public PetHolderManager(AnarchyPets plugin, DatabaseManager databaseManager, ConfigManager configManager) {
        this.plugin = plugin;
        this.databaseManager = databaseManager;
        this.configManager = configManager;
    }

    public void loadHolder(UUID ownerId) {
        // When the load finishes, the loaded holder replaces any default holder that getHolder
        // created for this owner in the meantime.
        databaseManager.loadHolderAsync(ownerId, h -> holders.put(ownerId, h));
    }

    public void unloadHolder(UUID ownerId) {
        PetHolder holder = holders.remove(ownerId);
        if (holder != null) databaseManager.saveHolderAsync(holder);
    }

    public PetHolder getHolder(UUID ownerId) {
        // An unknown owner gets a holder built from the id alone; it stays in the map, so saveAll
        // and unloadHolder will persist it.
        return holders.computeIfAbsent(ownerId, PetHolder::new);
    }

    public int getSlots(UUID ownerId) {
        return getHolder(ownerId).getSlots();
    }

    public boolean canUpgrade(UUID ownerId) {
        return getHolder(ownerId).getLevel() < configManager.getHolderMaxLevel();
    }

    public int getUpgradeCost(UUID ownerId) {
        PetHolder h = getHolder(ownerId);
        // Clamped so an owner at max level is quoted the max level's own cost: with max 5, level 4
        // gives the cost of level 5 and level 5 also gives the cost of level 5.
        int nextLevel = Math.min(configManager.getHolderMaxLevel(), h.getLevel() + 1);
        return configManager.getHolderUpgradeCost(nextLevel);
    }

    public boolean upgrade(UUID ownerId) {
        PetHolder h = getHolder(ownerId);
        boolean result = h.levelUp();
        if (result) databaseManager.saveHolderAsync(h);
        return result;
    }

    public void setSafeHome(UUID ownerId, Location loc) {
        PetHolder h = getHolder(ownerId);
        h.setSafeHome(loc);
        databaseManager.saveHolderAsync(h);
    }

    public void save(UUID ownerId) {
        PetHolder h = holders.get(ownerId);
        if (h != null) databaseManager.saveHolderAsync(h);
    }

    public void saveAll() {
        for (PetHolder h : holders.values()) databaseManager.saveHolderAsync(h);
    }
}
