/*
 * Gives typed access to the plugin's config.yml, with each getter passing a fixed fallback that is
 * returned when the key is absent. The constructor writes the bundled default config to the data
 * folder if no file exists yet, then caches the loaded configuration. reload() re-reads the file
 * and replaces that cached reference, so later getter calls see the new values. Per-level and
 * per-rarity getters build their key by appending the level number or the lower-cased rarity name
 * to a section path.
 */
package me.selmerex.anarchypets.storage;

import me.selmerex.anarchypets.AnarchyPets;
import me.selmerex.anarchypets.api.PetHolder;
import me.selmerex.anarchypets.api.PetType;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Typed, centralized access to config.yml. Every tunable value is read from the config, with the
 * given value used as the default when the key is absent.
 */
public class ConfigManager {

    private final AnarchyPets plugin;
    /**
     * Not final because reload() swaps it; every getter reads through this field, so a reload
     * affects only calls made after it.
     */
    private FileConfiguration config;

    public ConfigManager(AnarchyPets plugin) {
        this.plugin = plugin;
        // Writes config.yml to the data folder only when it is missing, so an existing file is
        // never overwritten.
        plugin.saveDefaultConfig();
        this.config = plugin.getConfig();
    }

    public void reload() {
        // reloadConfig() creates a new configuration object, so the cached reference must be
        // refreshed here or getters would keep reading the old values.
        plugin.reloadConfig();
        this.config = plugin.getConfig();
    }

    public String colorize(String key) {
        // A missing key gives an empty string, so colorize never returns null. '&' codes become
        // Minecraft colour codes, so "&aHi" renders as green "Hi".
        String raw = config.getString(key, "");
        return ChatColor.translateAlternateColorCodes('&', raw);
    }

    public String getPrefix() {
        return colorize("messages.prefix");
    }

    // ---- Storage ----

    public String getStorageType() {
        // Upper-cased so "mysql" or "MySql" in the file both match the "MYSQL" checks in
        // DatabaseManager; any other value selects SQLite there.
        return config.getString("storage.type", "SQLITE").toUpperCase();
    }

    public String getMysqlHost() {
        return config.getString("storage.mysql.host", "localhost");
    }

    public int getMysqlPort() {
        return config.getInt("storage.mysql.port", 3306);
    }

    public String getMysqlDatabase() {
        return config.getString("storage.mysql.database", "anarchypets");
    }

    public String getMysqlUsername() {
        return config.getString("storage.mysql.username", "root");
    }

    public String getMysqlPassword() {
        return config.getString("storage.mysql.password", "");
    }

    public boolean isMysqlUseSSL() {
        return config.getBoolean("storage.mysql.useSSL", false);
    }

    public int getMysqlPoolSize() {
        return config.getInt("storage.mysql.poolSize", 6);
    }

    // ---- Holder ----

    public int getHolderMaxLevel() {
        return config.getInt("holder.max-level", PetHolder.MAX_LEVEL);
    }

    public int getHolderUpgradeCost(int targetLevel) {
        // Reads a per-target-level entry such as holder.upgrade-cost-tokens.3. When that entry is
        // missing, the cost grows linearly: level 3 costs 20000 * 3 = 60000 tokens.
        return config.getInt("holder.upgrade-cost-tokens." + targetLevel, 20000 * targetLevel);
    }

    // ---- Evolution ----

    public int getEvolutionMaxLevel() {
        return config.getInt("evolution.max-level", 10);
    }

    public int getStarterMaxLevel() {
        return config.getInt("evolution.starter-max-level", 5);
    }

    public long getXpRequiredForLevel(int level) {
        // Levels with no entry in the XP table return 0.
        return config.getLong("evolution.xp-table." + level, 0);
    }

    public double getScaleForLevel(int level) {
        // Levels with no scale entry fall back to 0.4, the same value the ap_pets scale column
        // defaults to.
        return config.getDouble("evolution.scale-table." + level, 0.4);
    }

    public double getHpBonusPercent(int level) {
        // Levels without an entry give a 0 percent bonus; the same holds for the damage table
        // below.
        return config.getDouble("evolution.hp-bonus-percent." + level, 0);
    }

    public double getDamageBonusPercent(int level) {
        return config.getDouble("evolution.damage-bonus-percent." + level, 0);
    }

    public double getBossEvolutionSpeedMultiplier() {
        return config.getDouble("evolution.boss-evolution-speed-multiplier", 1.5);
    }

    public int getLevel8CritChancePercent() {
        return config.getInt("evolution.level-8-crit-chance-percent", 20);
    }

    // ---- Loyalty / Mood ----

    public double getStartingLoyalty() {
        return config.getDouble("ai.loyalty.starting", 100);
    }

    public double getDeathLoyaltyPenalty() {
        return config.getDouble("ai.loyalty.death-penalty", 15);
    }

    public double getAbandonOwnerLoyaltyPenalty() {
        return config.getDouble("ai.loyalty.abandon-owner-penalty", 40);
    }

    public double getPvpWinLoyaltyBonus() {
        return config.getDouble("ai.loyalty.pvp-win-bonus", 2);
    }

    public double getStartingMood() {
        return config.getDouble("ai.mood.starting", 75);
    }

    // ---- Rehab / AI ----

    public int getStarterRespawnCooldownSeconds() {
        return config.getInt("ai.starter-respawn-cooldown-seconds", 180);
    }

    public int getRehabLockedDays() {
        return config.getInt("ai.rehab.locked-days", 4);
    }

    public int getRehabPartialReturnDay() {
        return config.getInt("ai.rehab.partial-return-day", 5);
    }

    public int getRehabFullRecoveryDay() {
        return config.getInt("ai.rehab.full-recovery-day", 7);
    }

    public double getDeathBoostMultiplier() {
        return config.getDouble("ai.rehab.death-boost-multiplier", 2.0);
    }

    public int getDeathBoostCooldownDays() {
        return config.getInt("ai.rehab.death-boost-cooldown-days", 30);
    }

    public int getSelfInflictedDebuffHours() {
        return config.getInt("ai.rehab.self-inflicted-debuff-hours", 6);
    }

    public double getSelfInflictedStatPenaltyPercent() {
        return config.getDouble("ai.rehab.self-inflicted-stat-penalty-percent", 20);
    }

    // ---- Abandon mode ----

    public int getAbandonTriggerSelfKills() {
        // Only the kill count is read here; the seven-day window appears in the key name alone.
        return config.getInt("ai.abandon-mode.trigger-self-kills-within-7-days", 3);
    }

    public int getAbandonReclaimWindowSeconds() {
        return config.getInt("ai.abandon-mode.reclaim-window-seconds", 300);
    }

    // ---- Ownerless / Recovery ----

    public int getRecoveryUnclaimedWindowMinutes() {
        return config.getInt("ai.recovery.unclaimed-window-minutes", 10);
    }

    public int getOldOwnerRecognitionChancePercent() {
        return config.getInt("ai.recovery.old-owner-recognition-chance-percent", 50);
    }

    // ---- Rescue ----

    public int getRescueHpThresholdPercent() {
        return config.getInt("rescue.hp-threshold-percent", 30);
    }

    public double getRescueKnockbackStrength() {
        return config.getDouble("rescue.knockback-strength", 1.6);
    }

    public int getRescueSpeedAmplifier() {
        return config.getInt("rescue.speed-amplifier", 3);
    }

    public int getRescueResistanceAmplifier() {
        return config.getInt("rescue.resistance-amplifier", 4);
    }

    public int getBossRescueResistanceAmplifier() {
        return config.getInt("rescue.boss-resistance-amplifier", 100);
    }

    public int getRescueCooldownSeconds() {
        return config.getInt("rescue.cooldown-seconds", 30);
    }

    // ---- Spawning ----

    public int getSpawnCheckIntervalTicks() {
        return config.getInt("spawn.check-interval-ticks", 600);
    }

    public double getSpawnChance(PetType.Rarity rarity) {
        // The key uses the lower-cased enum name, so a constant EPIC would read spawn.chance.epic.
        // Any rarity without an entry falls back to 0.05.
        return config.getDouble("spawn.chance." + rarity.name().toLowerCase(), 0.05);
    }

    // ---- Taming ----

    public int getTameMinTimerMinutes() {
        // This minimum and the maximum below are read independently and are not checked against
        // each other here.
        return config.getInt("tame.min-timer-minutes", 15);
    }

    public int getTameMaxTimerMinutes() {
        return config.getInt("tame.max-timer-minutes", 30);
    }

    // ---- Shop ----

    public int getShopPrice(PetType.Rarity rarity) {
        // Uses the same lower-cased rarity key scheme as the spawn chances, with a fallback of
        // 50000 tokens per rarity.
        return config.getInt("shop.token-prices." + rarity.name().toLowerCase(), 50000);
    }
}
