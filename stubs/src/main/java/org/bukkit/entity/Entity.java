// Part of the stand-in for the Paper server/API (see README): not the real Paper code.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public class Entity {

    /** Entities stand on the top face of the surface block. */
    public static final double GROUND_Y = World.SURFACE_Y + 1;

    private final UUID uuid;
    private final EntityType type;
    private World world;
    private int entityId;
    private volatile Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private boolean gravity = true;
    private String customName;
    private boolean customNameVisible;
    private boolean persistent;
    private final PersistentDataContainer pdc = new PersistentDataContainer();
    private volatile boolean valid = true;
    private final List<Entity> passengers = new CopyOnWriteArrayList<>();
    private Entity vehicle;

    public Entity(UUID uuid, EntityType type, Location location) {
        this.uuid = uuid;
        this.type = type;
        this.world = location.getWorld();
        this.location = location.clone();
    }

    public UUID getUniqueId() { return uuid; }
    public int getEntityId() { return entityId; }
    public void setEntityId(int entityId) { this.entityId = entityId; }
    public EntityType getType() { return type; }
    public World getWorld() { return world; }
    public Server getServer() { return world.getServer(); }
    /**
     * Without a custom name, this stub gives the enum constant name, such as ZOMBIE, where Bukkit
     * gives the type's display name.
     */
    public String getName() { return customName != null ? customName : type.name(); }

    public Location getLocation() { return location.clone(); }

    /** A rider that is teleported gets off first, as with /tp; a vehicle with passengers is not moved. */
    public boolean teleport(Location to) {
        if (!passengers.isEmpty()) return false;
        if (vehicle != null) leaveVehicle();
        if (to.getWorld() != world) {
            world.removeEntity(this);
            world = to.getWorld();
            world.addEntity(this);
        }
        location = to.clone();
        return true;
    }

    public void setRotation(float yaw, float pitch) {
        Location turned = location.clone();
        turned.setYaw(yaw);
        turned.setPitch(pitch);
        location = turned;
    }

    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    public boolean hasGravity() { return gravity; }
    public void setGravity(boolean gravity) { this.gravity = gravity; }

    public String getCustomName() { return customName; }
    public void setCustomName(String name) { this.customName = name; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }
    public boolean isPersistent() { return persistent; }
    public void setPersistent(boolean persistent) { this.persistent = persistent; }
    public PersistentDataContainer getPersistentDataContainer() { return pdc; }

    public boolean isValid() { return valid; }

    public void remove() {
        valid = false;
        eject();
        leaveVehicle();
        world.removeEntity(this);
    }

    /**
     * Every type is 1.8 high and 0.6 wide here, while Bukkit reports the size of each type's own
     * bounding box.
     */
    public double getHeight() { return 1.8; }
    public double getWidth() { return 0.6; }

    public List<Entity> getPassengers() { return new ArrayList<>(passengers); }
    public Entity getVehicle() { return vehicle; }

    public boolean addPassenger(Entity passenger) {
        if (passenger == this || !valid || !passenger.isValid()) return false;
        passenger.leaveVehicle();
        passengers.add(passenger);
        passenger.vehicle = this;
        return true;
    }

    public boolean eject() {
        boolean any = !passengers.isEmpty();
        for (Entity p : passengers) p.leaveVehicle();
        return any;
    }

    public boolean leaveVehicle() {
        if (vehicle == null) return false;
        vehicle.passengers.remove(this);
        vehicle = null;
        return true;
    }

    /** Every other entity whose position lies in the box of the given half-extents around this one. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : world.getEntities()) {
            if (e == this || !e.isValid()) continue;
            // Only each entity's position point is tested against the box here, where Bukkit tests
            // whole bounding boxes against it.
            if (Math.abs(e.location.getX() - location.getX()) <= x && Math.abs(e.location.getY() - location.getY()) <= y
                    && Math.abs(e.location.getZ() - location.getZ()) <= z) found.add(e);
        }
        return found;
    }

    /** One tick of movement: velocity, gravity and drag, and the ground stops a fall. */
    public void tick() {
        Location loc = location.clone();
        boolean onGround = loc.getY() <= GROUND_Y;
        if (gravity && !onGround) velocity.setY(velocity.getY() - 0.08);
        loc.add(velocity);
        if (loc.getY() < GROUND_Y) {
            loc.setY(GROUND_Y);
            velocity.setY(0);
        }
        double friction = loc.getY() <= GROUND_Y ? 0.6 : 0.91;
        velocity.setX(velocity.getX() * friction).setY(velocity.getY() * 0.98).setZ(velocity.getZ() * friction);
        if (velocity.length() < 0.003) velocity = new Vector(0, 0, 0);
        location = loc;
    }

    /** A passenger sits on top of its vehicle. */
    public void followVehicle() {
        Location seat = vehicle.getLocation().add(0, vehicle.getHeight(), 0);
        seat.setYaw(location.getYaw());
        seat.setPitch(location.getPitch());
        location = seat;
    }
}
