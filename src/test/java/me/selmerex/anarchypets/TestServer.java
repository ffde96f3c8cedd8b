package me.selmerex.anarchypets;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import me.selmerex.anarchypets.api.PetData;

import org.bukkit.Server;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Starts the stand-in server in-process with the plug-in loaded through its plugin.yml, as the
 * server loads it, on the given data folder; console lines are typed with run.
 */
final class TestServer implements AutoCloseable {

    private final Path dir;
    private final List<String> out = new CopyOnWriteArrayList<>();
    private Server server;

    /** config: dotted keys and values written into config.yml before the start. */
    TestServer(Path dir, Object... config) throws Exception {
        this.dir = dir;
        configure(config);
        start();
    }

    @SuppressWarnings("unchecked")
    void configure(Object... config) throws IOException {
        Path file = dir.resolve("plugins/AnarchyPets/config.yml");
        Map<String, Object> root;
        try (InputStream in = Files.exists(file) ? Files.newInputStream(file)
                : getClass().getClassLoader().getResourceAsStream("config.yml")) {
            root = new Yaml().load(in);
        }
        for (int i = 0; i < config.length; i += 2) {
            String[] path = ((String) config[i]).split("\\.");
            Map<String, Object> node = root;
            for (int p = 0; p < path.length - 1; p++) node = (Map<String, Object>) node.get(path[p]);
            node.put(path[path.length - 1], config[i + 1]);
        }
        Files.createDirectories(file.getParent());
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file, new Yaml(options).dump(root));
    }

    void start() throws Exception {
        server = new Server(dir.toFile(), out::add);
        server.loadPlugin(getClass().getClassLoader());
        server.start();
    }

    void restart() throws Exception {
        run("stop");
        start();
    }

    /** Types the lines on the console and returns what was printed meanwhile. */
    List<String> run(String... lines) {
        int from = out.size();
        for (String line : lines) server.console(line);
        return new ArrayList<>(out.subList(from, out.size()));
    }

    /** What the lines printed, as one text. */
    String said(String... lines) {
        return String.join("\n", run(lines));
    }

    AnarchyPets plugin() {
        return AnarchyPets.getInstance();
    }

    Server server() {
        return server;
    }

    Player player(String name) {
        return server.getPlayerExact(name);
    }

    List<PetData> pets(String owner) {
        return plugin().getPetManager().getPetsForOwner(Player.offlineUuid(owner));
    }

    PetData pet(String owner, String name) {
        return plugin().getPetManager().getPetByName(Player.offlineUuid(owner), name).orElseThrow();
    }

    LivingEntity entity(PetData data) {
        return plugin().getPetManager().getLiveEntity(data);
    }

    /** The console's entity number of a summoned pet. */
    int id(PetData data) {
        return entity(data).getEntityId();
    }

    @Override
    public void close() {
        server.console("stop");
    }
}
