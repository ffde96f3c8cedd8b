/*
 * Derives a pet's combat stats, size and level progress from its type's base values and
 * level-indexed config bonuses, and writes them onto the live entity's attributes. Health and
 * damage are multiplied by the level bonus and cut by a configured percentage while a
 * self-inflicted-death debuff is active. grantXp scales incoming XP by boss and death-boost
 * multipliers, then calls attemptLevelUp until it stops succeeding. The remaining methods handle
 * the death boost's expiry and cooldown timestamps and the record of self-inflicted deaths.
 */
package me.selmerex.anarchypets.managers;

import java.util.Random;

import me.selmerex.anarchypets.AnarchyPets;
import me.selmerex.anarchypets.api.PetData;
import me.selmerex.anarchypets.storage.ConfigManager;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.LivingEntity;

public class PetEvolutionManager {

    private final AnarchyPets plugin;
    private final ConfigManager configManager;
    private final Random random = new Random();

    public PetEvolutionManager(AnarchyPets plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    public int getMaxLevelFor(PetData data) {
        return data.getType().isStarter() ? configManager.getStarterMaxLevel() : configManager.getEvolutionMaxLevel();
    }

    public double getEffectiveMaxHealth(PetData data) {
        double base = data.getType().getBaseHealth();
        // Base 20 with a 25% bonus gives 20 × 1.25 = 25; an active 20% penalty then lowers it to
        // 20.
        double mulVal = 1.0 + configManager.getHpBonusPercent(data.getLevel()) / 100.0;
        double effective = base * mulVal;
        if (isSelfInflictedDebuffActive(data)) {
            effective *= (1.0 - configManager.getSelfInflictedStatPenaltyPercent() / 100.0);
        }
        // Max health never drops below 1, even if the penalty reaches 100%.
        return Math.max(1.0, effective);
    }

    public double getEffectiveDamage(PetData data) {
        return getEffectiveDamage(data, true);
    }

    /** rollCrit: false for the stored attack damage, so a crit never becomes the pet's base damage. */
    public double getEffectiveDamage(PetData data, boolean rollCrit) {
        double base = data.getType().getBaseDamage();
        double mulVal = 1.0 + configManager.getDamageBonusPercent(data.getLevel()) / 100.0;
        double effective = base * mulVal;
        if (isSelfInflictedDebuffActive(data)) {
            effective *= (1.0 - configManager.getSelfInflictedStatPenaltyPercent() / 100.0);
        }
        // The crit is rolled on every direct hit; applyAttributes stores the damage without it.
        if (rollCrit && data.getLevel() >= 8 && random.nextInt(100) < configManager.getLevel8CritChancePercent()) {
            effective *= 2.0;
        }
        // Clamps to zero when a penalty above 100% would make damage negative.
        return Math.max(0, effective);
    }

    public double getEffectiveScale(PetData data) {
        return configManager.getScaleForLevel(data.getLevel());
    }

    public double getEffectiveSpeed(PetData data) {
        return data.getType().getBaseSpeed();
    }

    public void applyAttributes(PetData data, LivingEntity entity) {
        setAttribute(entity, Attribute.GENERIC_MAX_HEALTH, getEffectiveMaxHealth(data));
        // Current health is only lowered to fit the new maximum, never raised; Bukkit rejects a
        // health value above the maximum.
        entity.setHealth(Math.min(entity.getHealth(), getEffectiveMaxHealth(data)));
        // A base speed of 1.0 becomes a movement attribute of 0.2.
        setAttribute(entity, Attribute.GENERIC_MOVEMENT_SPEED, getEffectiveSpeed(data) * 0.2);
        setAttribute(entity, Attribute.GENERIC_SCALE, getEffectiveScale(data));
        setAttribute(entity, Attribute.GENERIC_ATTACK_DAMAGE, getEffectiveDamage(data, false));
        // Boss pets get full knockback resistance; all others get 0.2.
        setAttribute(entity, Attribute.GENERIC_KNOCKBACK_RESISTANCE, data.getType().isBoss() ? 1.0 : 0.2);
    }

    private void setAttribute(LivingEntity entity, Attribute attribute, double value) {
        AttributeInstance attr = entity.getAttribute(attribute);
        // Attributes the entity does not have are skipped silently.
        if (attr != null) {
            attr.setBaseValue(value);
        }
    }

    public int grantXp(PetData data, long baseAmount) {
        double multiplier = 1.0;
        if (data.getType().isBoss()) multiplier *= configManager.getBossEvolutionSpeedMultiplier();
        if (data.isBoostActive()) multiplier *= configManager.getDeathBoostMultiplier();
        // 100 base XP for a boss with a 1.5 multiplier and an active 2.0 boost gives round(300) =
        // 300.
        long amount = Math.round(baseAmount * multiplier);
        data.addXp(amount);
        int gained = 0;
        while (attemptLevelUp(data)) gained++;
        return gained;
    }

    public boolean attemptLevelUp(PetData data) {
        int cap = getMaxLevelFor(data);
        if (data.getLevel() >= cap) return false;
        long required = configManager.getXpRequiredForLevel(data.getLevel() + 1);
        // XP is never deducted on level-up, so each configured requirement is a total XP
        // threshold, not a per-level amount.
        if (data.getXp() >= required) {
            data.setLevel(data.getLevel() + 1);
            // Only the stored scale changes here; the entity keeps its old attributes until
            // applyAttributes runs again.
            data.setScale(getEffectiveScale(data));
            return true;
        }
        return false;
    }

    public long getXpToNextLevel(PetData data) {
        int cap = getMaxLevelFor(data);
        if (data.getLevel() >= cap) return 0L;
        long required = configManager.getXpRequiredForLevel(data.getLevel() + 1);
        // Returns 0 at the level cap, and also if XP already exceeds the next threshold.
        return Math.max(0L, required - data.getXp());
    }

    public boolean isBoostOnCooldown(PetData data) {
        return System.currentTimeMillis() < data.getBoostCooldownUntilMillis();
    }

    public void triggerDeathBoost(PetData data) {
        if (isBoostOnCooldown(data)) return;
        long now = System.currentTimeMillis();
        // The boost always lasts 24 hours
        data.setBoostExpiresAtMillis(now + 24L * 3600L * 1000L);
        // The cooldown runs from the same moment, so 7 configured days gives now + 604,800,000 ms.
        data.setBoostCooldownUntilMillis(now + configManager.getDeathBoostCooldownDays() * 24L * 3600L * 1000L);
    }

    public void applySelfInflictedPenalty(PetData data) {
        // Timestamps are only appended here; countRecentSelfInflictedDeaths ignores those older
        // than seven days.
        data.getRecentSelfInflictedDeaths().add(System.currentTimeMillis());
    }

    public boolean isSelfInflictedDebuffActive(PetData data) {
        // The debuff applies only while the last death is self-inflicted, and it runs from the
        // injury time: 6 configured hours keeps it active for 21,600,000 ms.
        if (data.getLastDeathCause() != PetData.DeathCause.SELF_INFLICTED) return false;
        long debuffMillis = configManager.getSelfInflictedDebuffHours() * 3600L * 1000L;
        return System.currentTimeMillis() < data.getInjuredAtMillis() + debuffMillis;
    }

    public int countRecentSelfInflictedDeaths(PetData data) {
        // Seven days is 604,800,000 ms; a death exactly at the window's start still counts.
        long window = System.currentTimeMillis() - 7L * 24L * 3600L * 1000L;
        int count = 0;
        for (Long stamp : data.getRecentSelfInflictedDeaths()) {
            if (stamp >= window) count++;
        }
        return count;
    }
}
