// Part of the stand-in for the Paper server/API (see README): not the real Paper code.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Biome;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;

/** The console's words; any other line is a command run by the console. See README for the list. */
public class Console {

    private final Server server;

    public Console(Server server) {
        this.server = server;
    }

    public void handle(String line, String[] w) {
        switch (w[0]) {
            case "" -> { }
            case "join" -> server.join(w[1]);
            case "quit" -> server.quit(player(w[1]));
            case "op" -> {
                server.setOp(w[1]);
                server.print("Made " + w[1] + " a server operator");
            }
            case "sudo" -> server.dispatch(player(w[1]), rest(line, 2));
            case "tab" -> server.print("completions: " + String.join(" ", server.tabComplete(player(w[1]), rest(line, 2))));
            case "give" -> give(w);
            case "tp" -> entity(w[1]).teleport(new Location(w.length > 5 ? server.getWorld(w[5]) : server.getWorld(), Double.parseDouble(w[2]),
                    Double.parseDouble(w[3]), Double.parseDouble(w[4])));
            case "look" -> look(player(w[1]), entity(w[2]));
            case "click" -> click(player(w[1]), Integer.parseInt(w[2]));
            case "inv" -> inv(player(w[1]));
            case "attack" -> attack(w);
            // This fires the event once, for the main hand only; the real server can also fire it
            // for the off hand, which is why handlers often check getHand.
            case "interact" -> server.getPluginManager().callEvent(
                    new PlayerInteractEntityEvent(player(w[1]), entity(w[2]), EquipmentSlot.HAND));
            case "dismount" -> player(w[1]).leaveVehicle();
            case "entities" -> (w.length > 1 ? server.getWorld(w[1]) : server.getWorld()).getEntities().forEach(e -> server.print(describe(e)));
            case "biome" -> server.getWorld().setBiome(Biome.valueOf(w[1].toUpperCase(Locale.ROOT)));
            default -> server.dispatch(server.getConsoleSender(), line);
        }
    }

    /** The line after its first n words. */
    private static String rest(String line, int n) {
        String[] parts = line.split(" +", n + 1);
        if (parts.length <= n) throw new IllegalArgumentException("missing command line");
        return parts[n];
    }

    private Player player(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException("no player online named " + name);
        return p;
    }

    /** An entity number or a player name. */
    private Entity entity(String ref) {
        if (!ref.chars().allMatch(Character::isDigit)) return player(ref);
        Entity e = server.getWorld().getEntity(Integer.parseInt(ref));
        if (e == null) throw new IllegalArgumentException("no entity " + ref);
        return e;
    }

    /** give <player> <material> [amount] [namespace:key=value ...]; a value like 1b is a byte. */
    private void give(String[] w) {
        Player p = player(w[1]);
        ItemStack item = new ItemStack(Material.valueOf(w[2].toUpperCase(Locale.ROOT)));
        ItemMeta meta = item.getItemMeta();
        for (int i = 3; i < w.length; i++) {
            int eq = w[i].indexOf('=');
            if (eq < 0) {
                item.setAmount(Integer.parseInt(w[i]));
                continue;
            }
            String[] key = w[i].substring(0, eq).split(":", 2);
            String value = w[i].substring(eq + 1);
            NamespacedKey nk = key.length == 2 ? new NamespacedKey(key[0], key[1]) : new NamespacedKey("minecraft", key[0]);
            if (value.matches("-?\\d+b")) {
                meta.getPersistentDataContainer().set(nk, PersistentDataType.BYTE, Byte.parseByte(value.substring(0, value.length() - 1)));
            } else {
                meta.getPersistentDataContainer().set(nk, PersistentDataType.STRING, value);
            }
        }
        item.setItemMeta(meta);
        boolean fit = p.getInventory().addItem(item);
        server.print("Gave " + item.getAmount() + " " + item.getType() + " to " + p.getName() + (fit ? "" : " (inventory full)"));
    }

    /** Turns the player to face the middle of the entity. */
    private void look(Player p, Entity target) {
        Location eye = p.getEyeLocation();
        Location middle = target.getLocation().add(0, target.getHeight() / 2, 0);
        eye.setDirection(middle.toVector().subtract(eye.toVector()));
        p.setRotation(eye.getYaw(), eye.getPitch());
    }

    /** A click on a slot of the open inventory; an uncancelled click moves the item into the player's own. */
    private void click(Player p, int slot) {
        Inventory top = p.getOpenTop();
        if (top == null) throw new IllegalArgumentException(p.getName() + " has no inventory open");
        InventoryClickEvent event = new InventoryClickEvent(p, top, slot);
        server.getPluginManager().callEvent(event);
        ItemStack item = top.getItem(slot);
        if (!event.isCancelled() && item != null && p.getInventory().addItem(item)) top.setItem(slot, null);
    }

    private void inv(Player p) {
        Inventory inv = p.getOpenTop() != null ? p.getOpenTop() : p.getInventory();
        server.print("inventory " + ChatColor.stripColor(inv.getTitle()));
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            String name = meta != null && meta.hasDisplayName() ? " \"" + ChatColor.stripColor(meta.getDisplayName()) + "\"" : "";
            String lore = meta != null && meta.hasLore()
                    ? " | " + meta.getLore().stream().map(ChatColor::stripColor).collect(Collectors.joining(" | ")) : "";
            server.print("  " + i + " " + item.getType() + " x" + item.getAmount() + name + lore);
        }
    }

    /** attack <attacker> <victim> [damage]; the damage defaults to the attacker's attack damage. */
    private void attack(String[] w) {
        Entity attacker = entity(w[1]);
        if (!(entity(w[2]) instanceof LivingEntity victim)) throw new IllegalArgumentException("not a living entity");
        double damage = w.length > 3 ? Double.parseDouble(w[3])
                : attacker instanceof LivingEntity l ? l.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).getValue() : 1;
        victim.damage(damage, attacker);
        server.print(String.format(Locale.ROOT, "%s health %.1f/%.1f", ChatColor.stripColor(victim.getName()), victim.getHealth(),
                victim.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()));
    }

    private static String describe(Entity e) {
        StringBuilder s = new StringBuilder(e.getEntityId() + " " + e.getType() + " \""
                + ChatColor.stripColor(e.getCustomName() != null ? e.getCustomName() : e.getName()) + "\" at " + e.getLocation());
        if (e instanceof LivingEntity l) {
            s.append(String.format(Locale.ROOT, " health %.1f/%.1f", l.getHealth(), l.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()));
            List<String> effects = new ArrayList<>();
            for (PotionEffect p : l.getActivePotionEffects()) effects.add(p.getType() + ":" + p.getAmplifier() + "(" + p.getDuration() + ")");
            if (!effects.isEmpty()) s.append(" effects ").append(String.join(",", effects));
        }
        if (e.getVehicle() != null) s.append(" riding ").append(e.getVehicle().getEntityId());
        if (!e.hasGravity()) s.append(" no-gravity");
        return s.toString();
    }
}
