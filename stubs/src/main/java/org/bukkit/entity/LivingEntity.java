// Part of the stand-in for the Paper server/API (see README): not the real Paper code.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class LivingEntity extends Entity {

    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new ConcurrentHashMap<>();
    private final EntityEquipment equipment = new EntityEquipment();
    private volatile double health;
    private Player lastDamagingPlayer;
    private boolean removeWhenFarAway = true;

    public LivingEntity(UUID uuid, EntityType type, Location location) {
        super(uuid, type, location);
        // Every type starts with the same mob defaults in this stub, while a server gives each
        // type its own base values and leaves some attributes off certain types, where
        // getAttribute returns null.
        for (Attribute a : Attribute.values()) attributes.put(a, new AttributeInstance(a, a.getMobDefault()));
        health = getMaxHealth();
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    protected double getMaxHealth() {
        return attributes.get(Attribute.GENERIC_MAX_HEALTH).getValue();
    }

    /** Never above the current maximum health. */
    public double getHealth() {
        return Math.min(health, getMaxHealth());
    }

    public void setHealth(double value) {
        if (value < 0 || value > getMaxHealth())
            throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + ", but was " + value);
        health = value;
        if (value == 0) die();
    }

    /** Fires EntityDamageByEntityEvent; at 0 health the entity dies. */
    public void damage(double amount, Entity source) {
        if (!isValid() || getHealth() <= 0) return;
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(source, this, amount);
        getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        if (source instanceof Player p) lastDamagingPlayer = p;
        // Damage is taken in full here, with no armour, resistance or invulnerability ticks,
        // unlike on a Paper server.
        health = Math.max(0, getHealth() - event.getDamage());
        if (health == 0) die();
    }

    /** The last player that damaged this entity. */
    public Player getKiller() {
        // In this stub the player is never forgotten while the entity lives, whereas a server
        // drops the credit some seconds after the last hit.
        return lastDamagingPlayer;
    }

    protected void forgetKiller() {
        lastDamagingPlayer = null;
    }

    public EntityEquipment getEquipment() {
        return equipment;
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public boolean getRemoveWhenFarAway() { return removeWhenFarAway; }
    public void setRemoveWhenFarAway(boolean remove) { this.removeWhenFarAway = remove; }

    @Override
    public double getHeight() {
        return super.getHeight() * attributes.get(Attribute.GENERIC_SCALE).getValue();
    }

    @Override
    public double getWidth() {
        return super.getWidth() * attributes.get(Attribute.GENERIC_SCALE).getValue();
    }

    public Location getEyeLocation() {
        return getLocation().add(0, getHeight() * 0.9, 0);
    }

    /** The nearest entity whose box the look ray from the eyes hits within the range. */
    public Entity getTargetEntity(int maxDistance) {
        Location eye = getEyeLocation();
        Vector d = eye.getDirection();
        double[] o = {eye.getX(), eye.getY(), eye.getZ()};
        double[] dir = {d.getX(), d.getY(), d.getZ()};
        Entity best = null;
        double bestT = maxDistance;
        for (Entity e : getWorld().getEntities()) {
            if (e == this || !e.isValid()) continue;
            Location l = e.getLocation();
            double hw = e.getWidth() / 2;
            double[] min = {l.getX() - hw, l.getY(), l.getZ() - hw};
            double[] max = {l.getX() + hw, l.getY() + e.getHeight(), l.getZ() + hw};
            double near = 0;
            double far = maxDistance;
            for (int i = 0; i < 3 && near <= far; i++) {
                if (Math.abs(dir[i]) < 1e-9) {
                    if (o[i] < min[i] || o[i] > max[i]) far = -1;
                    continue;
                }
                double t1 = (min[i] - o[i]) / dir[i];
                double t2 = (max[i] - o[i]) / dir[i];
                near = Math.max(near, Math.min(t1, t2));
                far = Math.min(far, Math.max(t1, t2));
            }
            if (near <= far && near <= bestT) {
                best = e;
                bestT = near;
            }
        }
        return best;
    }

    @Override
    public void tick() {
        super.tick();
        for (PotionEffect e : effects.values()) {
            if (e.getDuration() <= 1) effects.remove(e.getType());
            else effects.put(e.getType(), new PotionEffect(e.getType(), e.getDuration() - 1, e.getAmplifier()));
        }
    }

    /** What falls when it dies: its equipment, as far as the drop chances allow. */
    protected List<ItemStack> deathDrops() {
        return equipment.dropsOnDeath();
    }

    /** Fires EntityDeathEvent, reports what dropped, then the entity is gone. */
    protected void die() {
        List<ItemStack> drops = deathDrops();
        getServer().getPluginManager().callEvent(new EntityDeathEvent(this, drops));
        getServer().print(ChatColor.stripColor(getName()) + " (" + getEntityId() + ") died");
        for (ItemStack item : drops) {
            // Drops are only printed, and no item entities appear in the world, unlike on a
            // server.
            if (item != null && item.getAmount() > 0) getServer().print("drop " + item.getType() + " x" + item.getAmount());
        }
        afterDeath();
    }

    protected void afterDeath() {
        remove();
    }
}
