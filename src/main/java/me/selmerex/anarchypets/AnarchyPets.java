/*
 * Starts the plugin. onEnable builds the storage layer first, then the managers, GUIs, commands
 * and listeners in dependency order. It binds both commands to executors and one shared tab
 * completer, registers the event handlers and starts the background services. The class also
 * handles joins and quits itself: it loads a player's pets and holder on join, unloads them on
 * quit, and gives a first-time player a starter pet shortly after joining. onDisable stops the
 * services, saves, and closes the database last, while other code reaches the managers through the
 * static instance and its getters.
 */
package me.selmerex.anarchypets;

import me.selmerex.anarchypets.ai.PetAIBrain;
import me.selmerex.anarchypets.commands.PetAdminCommand;
import me.selmerex.anarchypets.commands.PetCommand;
import me.selmerex.anarchypets.commands.PetHolderCommand;
import me.selmerex.anarchypets.commands.PetTabCompleter;
import me.selmerex.anarchypets.commands.PetTameCommand;
import me.selmerex.anarchypets.gui.PetMainGUI;
import me.selmerex.anarchypets.gui.PetShopGUI;
import me.selmerex.anarchypets.listeners.PetAbandonListener;
import me.selmerex.anarchypets.listeners.PetTameListener;
import me.selmerex.anarchypets.listeners.PlayerPvPListener;
import me.selmerex.anarchypets.listeners.WorldSpawnListener;
import me.selmerex.anarchypets.managers.PetAIManager;
import me.selmerex.anarchypets.managers.PetEvolutionManager;
import me.selmerex.anarchypets.managers.PetHolderManager;
import me.selmerex.anarchypets.managers.PetManager;
import me.selmerex.anarchypets.storage.ConfigManager;
import me.selmerex.anarchypets.storage.DatabaseManager;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Asosiy plagin obyekti. Singleton pattern bilan ishlaydi - getInstance()
 * yordamida istalgan joydan kirish mumkin.
 */
public final class AnarchyPets extends JavaPlugin implements Listener {

    /**
     * Set at the start of onEnable and never cleared in this class, so getInstance returns null
     * before enable and this object afterwards.
     */
    private static AnarchyPets instance;

    private ConfigManager configManager;
    private DatabaseManager databaseManager;

    private PetEvolutionManager evolutionManager;
    private PetManager petManager;
    private PetHolderManager holderManager;
    private PetAIBrain aiBrain;
    private PetAIManager aiManager;

    private PetMainGUI mainGUI;
    private PetShopGUI shopGUI;

    private PetTameListener tameListener;
    private PetAbandonListener abandonListener;
    private WorldSpawnListener worldSpawnListener;

    @Override
    public void onEnable() {
        // Assigned before any manager is built, so getInstance already works for everything
        // constructed below.
        instance = this;

        configManager = new ConfigManager(this);
        databaseManager = new DatabaseManager(this, configManager);
        // The database is initialized before any object that takes it is constructed; PetManager,
        // PetHolderManager and the two listeners that receive it all come after this call.
        databaseManager.initialize();

        evolutionManager = new PetEvolutionManager(this, configManager);
        petManager = new PetManager(this, configManager, databaseManager, evolutionManager);
        holderManager = new PetHolderManager(this, databaseManager, configManager);
        aiBrain = new PetAIBrain(configManager);
        aiManager = new PetAIManager(this, configManager, petManager, evolutionManager, aiBrain);

        mainGUI = new PetMainGUI(this, petManager, holderManager, evolutionManager, aiBrain, configManager);
        shopGUI = new PetShopGUI(this, petManager, configManager);
        // The main GUI and the shop refer to each other, so both are built first and then linked
        // both ways; neither link can go through a constructor because the other object would not
        // exist yet.
        mainGUI.linkShop(shopGUI);
        shopGUI.linkMainGui(mainGUI);

        PetAdminCommand adminCmd = new PetAdminCommand(configManager, petManager);
        tameListener = new PetTameListener(this, configManager, petManager, databaseManager);
        PetTameCommand tameCmd = new PetTameCommand(configManager, tameListener);
        abandonListener = new PetAbandonListener(this, configManager, petManager, evolutionManager, databaseManager);
        worldSpawnListener = new WorldSpawnListener(this, configManager, petManager);

        PetCommand petCmd = new PetCommand(configManager, petManager, holderManager, evolutionManager, aiBrain, aiManager, mainGUI, shopGUI, adminCmd, tameCmd);
        PetHolderCommand holderCmd = new PetHolderCommand(configManager, holderManager, shopGUI);
        PetTabCompleter tabCompleter = new PetTabCompleter(petManager);

        // Both commands share one tab completer instance, which is given only the pet manager.
        getCommand("pet").setExecutor(petCmd);
        getCommand("pet").setTabCompleter(tabCompleter);
        getCommand("petholder").setExecutor(holderCmd);
        getCommand("petholder").setTabCompleter(tabCompleter);

        // The plugin registers itself so that onJoin and onQuit receive events, and
        // PlayerPvPListener is created inline because nothing else keeps a reference to it. The
        // abandon and world-spawn listeners are not registered for events here; they are only
        // started below.
        getServer().getPluginManager().registerEvents(this, this);
        getServer().getPluginManager().registerEvents(mainGUI, this);
        getServer().getPluginManager().registerEvents(shopGUI, this);
        getServer().getPluginManager().registerEvents(tameListener, this);
        getServer().getPluginManager().registerEvents(new PlayerPvPListener(this, configManager, petManager, aiManager, evolutionManager, aiBrain), this);

        // Services start only after every listener is registered, and onDisable stops these same
        // four before any saving.
        aiManager.start();
        tameListener.start();
        abandonListener.start();
        worldSpawnListener.start();

        // Server /reload qilinganda yoki shunchaki o'yinchilar onlayn bo'lgan vaqtda
        // pluginni yoqishsak, ularning mavjud petlarini hozir yuklaymiz ham.
        for (Player p : getServer().getOnlinePlayers()) {
            petManager.loadPetsForPlayer(p);
            holderManager.loadHolder(p.getUniqueId());
        }

        getLogger().info("AnarchyPets yoqildi.");
    }

    @Override
    public void onDisable() {
        // Each field is null-checked because Bukkit can call onDisable after onEnable failed
        // partway, which leaves the later fields unset.
        if (aiManager != null) aiManager.stop();
        if (tameListener != null) tameListener.stop();
        if (abandonListener != null) abandonListener.stop();
        if (worldSpawnListener != null) worldSpawnListener.stop();
        // Saves run only after every service has been stopped, and the database is closed only
        // once both saveAll calls have returned.
        if (petManager != null) petManager.saveAll();
        if (holderManager != null) holderManager.saveAll();
        if (databaseManager != null) databaseManager.close();
        getLogger().info("AnarchyPets o'chirildi.");
    }

    /**
     * MONITOR priority runs this handler after the handlers of every other priority for the same
     * event.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        petManager.loadPetsForPlayer(p);
        holderManager.loadHolder(p.getUniqueId());

        // hasPlayedBefore is false only on a player's first join to this server, so the starter
        // pet is granted only on that join.
        if (!p.hasPlayedBefore()) {
            // The 40-tick delay is about two seconds at the normal 20 ticks per second. The grant
            // runs after the synchronous load above has finished, and the welcome message arrives
            // once the player is in the world.
            getServer().getScheduler().runTaskLater(this, () -> {
                petManager.createStarterPet(p);
                p.sendMessage(configManager.getPrefix() + ChatColor.LIGHT_PURPLE + "Xush kelibsiz! Sizga bepul Mini-Siz petingiz berildi - /pet yozing.");
            }, 40L);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        // Mirrors onJoin and unloads the same two managers for the player who is leaving.
        petManager.unloadPetsForPlayer(p);
        holderManager.unloadHolder(p.getUniqueId());

    }

    /**
     * Returns null until onEnable has run.
     */
    public static AnarchyPets getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public PetManager getPetManager() {
        return petManager;
    }

    public PetHolderManager getHolderManager() {
        return holderManager;
    }

    public PetEvolutionManager getEvolutionManager() {
        return evolutionManager;
    }

    public PetAIBrain getAiBrain() {
        return aiBrain;
    }

    public PetAIManager getAiManager() {
        return aiManager;
    }

}
