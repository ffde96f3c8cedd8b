// Part of the stand-in for the Paper server/API (see README): not the real Paper code.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.Vector;

public class Player extends HumanEntity implements CommandSender {

    private final Server server;
    private final boolean playedBefore;

    public Player(Server server, String name, Location location, boolean playedBefore) {
        super(offlineUuid(name), name, location);
        this.server = server;
        this.playedBefore = playedBefore;
        getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).setBaseValue(0.1);
        getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).setBaseValue(1);
    }

    /** The UUID an offline-mode server gives a name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + getName() + "] " + ChatColor.stripColor(message));
    }

    @Override
    public boolean hasPermission(String node) {
        return server.hasPermission(this, node);
    }

    @Override
    public boolean isOp() {
        return server.isOp(getName());
    }

    public boolean hasPlayedBefore() { return playedBefore; }

    /** A real server resends the inventory to the game client here; the stand-in has no client to send to. */
    public void updateInventory() {
    }

    /** A dead player drops their inventory. */
    @Override
    protected List<ItemStack> deathDrops() {
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : getInventory().getContents()) {
            if (item != null && item.getAmount() > 0) drops.add(item.clone());
        }
        getInventory().clear();
        return drops;
    }

    /** Respawns at the world spawn with full health. */
    @Override
    protected void afterDeath() {
        leaveVehicle();
        for (PotionEffect e : getActivePotionEffects()) removePotionEffect(e.getType());
        forgetKiller();
        setVelocity(new Vector(0, 0, 0));
        teleport(getWorld().getSpawnLocation());
        setHealth(getMaxHealth());
        server.print(getName() + " respawned");
    }
}
