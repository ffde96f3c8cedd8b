// Part of the stand-in for the Paper server/API (see README): not the real Paper code.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

import standin.Console;

/**
 * The server: two worlds (world and world_nether), the online players, one plug-in, and a main thread that ticks 20 times a second
 * and reads console lines handed to it with submit.
 */
public class Server {

    private record Line(String text, CompletableFuture<Void> done) {
    }

    private final File directory;
    private final Consumer<String> output;
    private final World world = new World(this, "world");
    private final World nether = new World(this, "world_nether");
    private volatile long tick;
    private final BukkitScheduler scheduler = new BukkitScheduler(() -> tick);
    private final PluginManager pluginManager = new PluginManager();
    private final List<Player> online = new CopyOnWriteArrayList<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Set<String> ops = ConcurrentHashMap.newKeySet();
    private final Set<String> playedBefore = ConcurrentHashMap.newKeySet();
    private final File playedBeforeFile;
    private final BlockingQueue<Line> input = new LinkedBlockingQueue<>();
    private final Console console = new Console(this);
    private final CompletableFuture<Void> stopped = new CompletableFuture<>();
    private final CommandSender consoleSender = new CommandSender() {
        @Override public void sendMessage(String message) { print(ChatColor.stripColor(message)); }
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public boolean isOp() { return true; }
        @Override public String getName() { return "CONSOLE"; }
    };
    private JavaPlugin plugin;
    private volatile boolean running;
    private Line waiting;
    private long waitUntilTick;
    private Line stopLine;

    /** The directory holds plugins/ and the list of players who have played before. */
    public Server(File directory, Consumer<String> output) {
        this.directory = directory;
        this.output = output;
        this.playedBeforeFile = new File(directory, "played-before.txt");
        try {
            if (playedBeforeFile.isFile()) playedBefore.addAll(Files.readAllLines(playedBeforeFile.toPath()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void print(String line) {
        output.accept(line);
    }

    /** Reads plugin.yml through the class loader, creates the main class and registers its commands. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(ClassLoader loader) throws ReflectiveOperationException, IOException {
        Map<String, Object> yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IOException("No plugin.yml in the plug-in");
            yml = new Yaml().load(in);
        }
        String name = (String) yml.get("name");
        Map<String, Map<String, Object>> cmds = (Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of());
        cmds.forEach((cmdName, spec) -> {
            Map<String, Object> s = spec != null ? spec : Map.of();
            Object a = s.getOrDefault("aliases", List.of());
            List<String> aliases = a instanceof List<?> list ? (List<String>) list : List.of(a.toString());
            Command command = new Command(cmdName, String.valueOf(s.getOrDefault("usage", "/" + cmdName)));
            // Only the bare names and aliases are registered, unlike Bukkit, which also registers
            // each command under the plug-in's name as a prefix. A prefixed label therefore gives
            // Unknown command here.
            commands.put(cmdName.toLowerCase(Locale.ROOT), command);
            for (String alias : aliases) commands.put(alias.toLowerCase(Locale.ROOT), command);
        });
        Map<String, Map<String, Object>> perms = (Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of());
        // Permission children are not read. Only the default of each declared node is kept, as a
        // lowercased string for hasPermission to match.
        perms.forEach((node, spec) -> permissionDefaults.put(node,
                String.valueOf(spec != null ? spec.getOrDefault("default", "op") : "op").toLowerCase(Locale.ROOT)));
        plugin = (JavaPlugin) Class.forName((String) yml.get("main"), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(directory, "plugins/" + name), loader);
        print("Loading " + name + " v" + yml.get("version"));
        return plugin;
    }

    /** Enables the plug-in, then starts the main thread. */
    public void start() {
        Bukkit.setServer(this);
        if (plugin != null) {
            try {
                // A failing onEnable is only logged here. The plug-in stays loaded and its
                // onDisable still runs at stop, unlike Paper, which disables a plug-in whose
                // enabling fails.
                plugin.onEnable();
            } catch (Throwable t) {
                plugin.getLogger().log(Level.SEVERE, "Error enabling " + plugin.getName(), t);
            }
        }
        running = true;
        Thread main = new Thread(this::loop, "Server thread");
        main.start();
        print("Done: the server is running");
    }

    /** Hands a console line to the main thread; the future completes once it has been carried out. */
    public CompletableFuture<Void> submit(String line) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        if (stopped.isDone()) done.complete(null);
        else input.add(new Line(line, done));
        return done;
    }

    /** Carries out a console line and waits for it, a wait line included. */
    public void console(String line) {
        submit(line).join();
    }

    public void awaitStop() {
        stopped.join();
    }

    private void loop() {
        long next = System.nanoTime();
        while (running) {
            tick++;
            try {
                scheduler.tick(tick);
                world.tick();
                nether.tick();
                readInput();
            } catch (RuntimeException e) {
                print("[SEVERE] Exception in the main thread: " + e);
                e.printStackTrace();
            }
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) LockSupport.parkNanos(sleep);
            else next = System.nanoTime();
        }
        print("Server stopped");
        stopped.complete(null);
        for (Line l; (l = input.poll()) != null; ) l.done().complete(null);
        if (stopLine != null) stopLine.done().complete(null);
        if (waiting != null) waiting.done().complete(null);
    }

    private void readInput() {
        if (waiting != null) {
            if (tick < waitUntilTick) return;
            waiting.done().complete(null);
            waiting = null;
        }
        for (Line line; running && (line = input.poll()) != null; ) {
            String[] words = line.text().trim().split(" +");
            try {
                if (words[0].equals("wait")) {
                    waitUntilTick = tick + Long.parseLong(words[1]);
                    waiting = line;
                    return;
                }
                if (words[0].equals("stop")) {
                    stopLine = line;
                    shutdown();
                    return;
                }
                console.handle(line.text().stripLeading(), words);
            } catch (RuntimeException e) {
                print("error: " + e);
            }
            line.done().complete(null);
        }
    }

    /** Players quit, the plug-in is disabled, and the main thread ends. */
    private void shutdown() {
        print("Stopping the server");
        for (Player p : online) quit(p);
        if (plugin != null) {
            try {
                plugin.onDisable();
            } catch (Throwable t) {
                plugin.getLogger().log(Level.SEVERE, "Error disabling " + plugin.getName(), t);
            }
        }
        running = false;
    }

    public World getWorld() { return world; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return pluginManager; }
    public CommandSender getConsoleSender() { return consoleSender; }

    public World getWorld(String name) {
        // The name must match exactly, unlike the Bukkit server, which looks worlds up ignoring
        // case. Any name other than the two worlds gives null.
        return world.getName().equals(name) ? world : nether.getName().equals(name) ? nether : null;
    }

    public List<Player> getOnlinePlayers() {
        // Returns a copied snapshot, unlike the Bukkit server, which gives an unmodifiable live
        // view of its player list.
        return new ArrayList<>(online);
    }

    public Player getPlayer(UUID id) {
        for (Player p : online) {
            if (p.getUniqueId().equals(id)) return p;
        }
        return null;
    }

    public Player getPlayerExact(String name) {
        for (Player p : online) {
            if (p.getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, size, title);
    }

    public Command getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** A player joins at the world spawn; whether they played before is remembered across restarts. */
    public Player join(String name) {
        if (getPlayerExact(name) != null) throw new IllegalArgumentException(name + " is already online");
        Player p = new Player(this, name, world.getSpawnLocation(), playedBefore.contains(Player.offlineUuid(name).toString()));
        world.addEntity(p);
        online.add(p);
        print(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(p));
        if (playedBefore.add(p.getUniqueId().toString())) {
            try {
                Files.write(playedBeforeFile.toPath(), playedBefore);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return p;
    }

    public void quit(Player p) {
        pluginManager.callEvent(new PlayerQuitEvent(p));
        online.remove(p);
        p.remove();
        print(p.getName() + " left the game");
    }

    public void setOp(String name) {
        ops.add(name.toLowerCase(Locale.ROOT));
    }

    public boolean isOp(String name) {
        return ops.contains(name.toLowerCase(Locale.ROOT));
    }

    /** From plugin.yml's defaults: true, false, op or not op; an undeclared node is for ops. */
    public boolean hasPermission(Player p, String node) {
        // Only these four spellings are told apart. Bukkit's other names for a default, such as
        // notop or !op, fall to the op case here. Permission children and attachments set on a
        // player are never consulted.
        return switch (permissionDefaults.getOrDefault(node, "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !p.isOp();
            default -> p.isOp();
        };
    }

    /** Runs a command line (no slash needed) as the sender; false usage answers print the usage. */
    public void dispatch(CommandSender sender, String line) {
        String[] parts = line.trim().replaceFirst("^/", "").split(" ");
        String label = parts[0];
        Command command = commands.get(label.toLowerCase(Locale.ROOT));
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command: " + label);
            return;
        }
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        try {
            // The executor runs without checking any permission declared for the command, unlike
            // Bukkit, which tests it first. A usage text with line breaks is sent as one message,
            // where Bukkit sends each line on its own.
            if (!command.getExecutor().onCommand(sender, command, label, args))
                sender.sendMessage(command.getUsage().replace("<command>", label));
        } catch (RuntimeException e) {
            plugin.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + line + "'", e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
    }

    /** Completions of a partial command line: command names first, then the command's TabCompleter. */
    public List<String> tabComplete(CommandSender sender, String partial) {
        String text = partial.replaceFirst("^/", "");
        int space = text.indexOf(' ');
        if (space < 0) {
            return commands.keySet().stream().filter(c -> c.startsWith(text.toLowerCase(Locale.ROOT))).sorted().toList();
        }
        String label = text.substring(0, space);
        Command command = commands.get(label.toLowerCase(Locale.ROOT));
        if (command == null || command.getTabCompleter() == null) return List.of();
        return command.getTabCompleter().onTabComplete(sender, command, label, text.substring(space + 1).split(" ", -1));
    }
}
