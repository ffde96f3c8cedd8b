/*
 * Stores pets and pet holders in two SQL tables, in MySQL or in a local SQLite file depending on
 * the storage type setting. Every public method except close() submits its work to one daemon
 * worker thread. Statements therefore run one at a time, in submission order, over a single
 * Connection that only that thread uses. initialize() has to be queued before any save or load,
 * because it is what opens the connection. Saves are upserts whose conflict clause is chosen per
 * dialect. Loads turn rows into PetData or PetHolder and pass the result back on the server main
 * thread through the scheduler.
 */
package me.selmerex.anarchypets.storage;

import java.io.File;
import java.lang.reflect.Type;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Level;

import me.selmerex.anarchypets.AnarchyPets;
import me.selmerex.anarchypets.api.PetData;
import me.selmerex.anarchypets.api.PetHolder;
import me.selmerex.anarchypets.api.PetMode;
import me.selmerex.anarchypets.api.PetType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * Async SQL persistence on one background worker thread, MySQL or SQLite chosen via config.
 *
 * <p>Pets are saved as full-row snapshots: {@link #buildPetUpsertClause()} updates every column
 * of the INSERT, so all columns are written together.
 */
public class DatabaseManager {

    private final AnarchyPets plugin;
    private final ConfigManager configManager;
    /**
     * Serializes the owner-history and recent-self-death lists into JSON text columns, and parses
     * them back in readPet.
     */
    private final Gson gson = new Gson();
    /**
     * A single thread keeps tasks in order, so a save queued before a load of the same owner is
     * written before that load reads. The thread is a daemon so it cannot keep the JVM alive,
     * which is why close() waits for it explicitly.
     */
    private final ExecutorService dbExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "AnarchyPets-DB");
        t.setDaemon(true);
        return t;
    });

    /**
     * Assigned by connect() and read only inside tasks on the worker thread, so it is never shared
     * across threads. It stays null until the initialize task has run.
     */
    private Connection connection;

    public DatabaseManager(AnarchyPets plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    public void initialize() {
        // A failure here is only logged; tasks queued later then run into their own error
        // handling.
        dbExecutor.submit(() -> {
            try {
                connect();
                createTables();
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "Could not initialize AnarchyPets database", e);
            }
        });
    }

    private void connect() throws SQLException {
        String type = configManager.getStorageType();
        // Class.forName makes the driver register itself with DriverManager before getConnection
        // runs. A missing driver is rethrown as an SQLException, so initialize logs it like any
        // other failure.
        try {
            // Only the exact value MYSQL picks MySQL; every other storage type, including a typo,
            // uses SQLite.
            if (type.equals("MYSQL")) {
                Class.forName("com.mysql.cj.jdbc.Driver");
            } else {
                Class.forName("org.sqlite.JDBC");
            }
        } catch (ClassNotFoundException e) {
            throw new SQLException("JDBC driver not found on classpath", e);
        }

        if (type.equals("MYSQL")) {
            String url = "jdbc:mysql://" + configManager.getMysqlHost() + ":" + configManager.getMysqlPort()
                    + "/" + configManager.getMysqlDatabase()
                    + "?useSSL=" + configManager.isMysqlUseSSL() + "&autoReconnect=true";
            connection = DriverManager.getConnection(url, configManager.getMysqlUsername(), configManager.getMysqlPassword());
        } else {
            File dataFolder = plugin.getDataFolder();
            // SQLite can create the database file but not its missing parent folder, so the data
            // folder is made first.
            if (!dataFolder.exists()) {
                dataFolder.mkdirs();
            }
            File dbFile = new File(dataFolder, "anarchypets.db");
            connection = DriverManager.getConnection("jdbc:sqlite:" + dbFile.getAbsolutePath());
        }
    }

    private void createTables() throws SQLException {
        try (Statement st = connection.createStatement()) {
            // Booleans are stored as INTEGER 0/1, the millisecond values from PetData as BIGINT,
            // and the two lists as JSON TEXT. A NULL owner_id marks a pet without an owner, and
            // holder_slot defaults to -1.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS ap_pets ("
                    + "pet_id VARCHAR(36) PRIMARY KEY,"
                    + "owner_id VARCHAR(36),"
                    + "type VARCHAR(32) NOT NULL,"
                    + "custom_name VARCHAR(64),"
                    + "level INTEGER NOT NULL DEFAULT 1,"
                    + "xp BIGINT NOT NULL DEFAULT 0,"
                    + "scale DOUBLE NOT NULL DEFAULT 0.4,"
                    + "loyalty DOUBLE NOT NULL DEFAULT 100,"
                    + "mood DOUBLE NOT NULL DEFAULT 75,"
                    + "mode VARCHAR(16) NOT NULL DEFAULT 'PASSIVE',"
                    + "owner_history TEXT,"
                    + "injured INTEGER NOT NULL DEFAULT 0,"
                    + "injured_at BIGINT NOT NULL DEFAULT 0,"
                    + "last_death_cause VARCHAR(16),"
                    + "boost_expires_at BIGINT NOT NULL DEFAULT 0,"
                    + "boost_cooldown_until BIGINT NOT NULL DEFAULT 0,"
                    + "recent_self_deaths TEXT,"
                    + "abandoned INTEGER NOT NULL DEFAULT 0,"
                    + "abandoned_at BIGINT NOT NULL DEFAULT 0,"
                    + "ownerless INTEGER NOT NULL DEFAULT 0,"
                    + "unclaimed_since BIGINT NOT NULL DEFAULT 0,"
                    + "fed INTEGER NOT NULL DEFAULT 0,"
                    + "fed_until BIGINT NOT NULL DEFAULT 0,"
                    + "holder_slot INTEGER NOT NULL DEFAULT -1"
                    + ")");

            // One row per owner. A NULL home_world means no home is set, and loadHolderAsync reads
            // it that way.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS ap_holders ("
                    + "owner_id VARCHAR(36) PRIMARY KEY,"
                    + "level INTEGER NOT NULL DEFAULT 1,"
                    + "home_world VARCHAR(64),"
                    + "home_x DOUBLE,"
                    + "home_y DOUBLE,"
                    + "home_z DOUBLE"
                    + ")");
        }
    }

    /**
     * Uses the same test as connect(), so the upsert syntax chosen matches the dialect.
     */
    private boolean isMysql() {
        return configManager.getStorageType().equals("MYSQL");
    }

    /**
     * MySQL takes ON DUPLICATE KEY UPDATE with VALUES(col), while SQLite takes ON CONFLICT(pet_id)
     * DO UPDATE with excluded.col. Both lists name every non-key column, so a new column must be
     * added to both lists, to the INSERT column list and to the bindings in savePetAsync.
     */
    private String buildPetUpsertClause() {
        if (isMysql()) {
            return "ON DUPLICATE KEY UPDATE "
                    + "owner_id=VALUES(owner_id), type=VALUES(type), custom_name=VALUES(custom_name), "
                    + "level=VALUES(level), xp=VALUES(xp), scale=VALUES(scale), loyalty=VALUES(loyalty), "
                    + "mood=VALUES(mood), mode=VALUES(mode), owner_history=VALUES(owner_history), "
                    + "injured=VALUES(injured), injured_at=VALUES(injured_at), last_death_cause=VALUES(last_death_cause), "
                    + "boost_expires_at=VALUES(boost_expires_at), boost_cooldown_until=VALUES(boost_cooldown_until), "
                    + "recent_self_deaths=VALUES(recent_self_deaths), abandoned=VALUES(abandoned), "
                    + "abandoned_at=VALUES(abandoned_at), ownerless=VALUES(ownerless), "
                    + "unclaimed_since=VALUES(unclaimed_since), fed=VALUES(fed), fed_until=VALUES(fed_until), "
                    + "holder_slot=VALUES(holder_slot)";
        }
        return "ON CONFLICT(pet_id) DO UPDATE SET "
                + "owner_id=excluded.owner_id, type=excluded.type, custom_name=excluded.custom_name, "
                + "level=excluded.level, xp=excluded.xp, scale=excluded.scale, loyalty=excluded.loyalty, "
                + "mood=excluded.mood, mode=excluded.mode, owner_history=excluded.owner_history, "
                + "injured=excluded.injured, injured_at=excluded.injured_at, last_death_cause=excluded.last_death_cause, "
                + "boost_expires_at=excluded.boost_expires_at, boost_cooldown_until=excluded.boost_cooldown_until, "
                + "recent_self_deaths=excluded.recent_self_deaths, abandoned=excluded.abandoned, "
                + "abandoned_at=excluded.abandoned_at, ownerless=excluded.ownerless, "
                + "unclaimed_since=excluded.unclaimed_since, fed=excluded.fed, fed_until=excluded.fed_until, "
                + "holder_slot=excluded.holder_slot";
    }

    /**
     * Keyed on owner_id. The home columns are overwritten even when they are NULL, so clearing a
     * home in memory clears it in the table.
     */
    private String buildHolderUpsertClause() {
        if (isMysql()) {
            return "ON DUPLICATE KEY UPDATE level=VALUES(level), home_world=VALUES(home_world), "
                    + "home_x=VALUES(home_x), home_y=VALUES(home_y), home_z=VALUES(home_z)";
        }
        return "ON CONFLICT(owner_id) DO UPDATE SET level=excluded.level, home_world=excluded.home_world, "
                + "home_x=excluded.home_x, home_y=excluded.home_y, home_z=excluded.home_z";
    }

    /**
     * Queued behind any pending saves, so those run before the connection closes. The call waits
     * for them, since the daemon worker would otherwise die with the server, and any task
     * submitted afterwards is rejected by the executor.
     */
    public void close() {
        dbExecutor.submit(() -> {
            try {
                if (connection != null && !connection.isClosed()) {
                    connection.close();
                }
            } catch (SQLException e) {
                plugin.getLogger().log(Level.WARNING, "Error closing AnarchyPets database", e);
            }
        });
        dbExecutor.shutdown();
        try {
            // Waits at most 30 seconds. If the queue has not drained by then, the method returns
            // anyway and unfinished tasks may be cut off when the JVM exits.
            dbExecutor.awaitTermination(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that awaitTermination cleared, so the caller can still
            // see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * PetData is read when the task runs on the worker thread, not when this method is called.
     * Changes made to it before the task runs are part of what gets written.
     */
    public void savePetAsync(PetData data) {
        dbExecutor.submit(() -> {
            String sql = "INSERT INTO ap_pets (pet_id, owner_id, type, custom_name, level, xp, scale, "
                    + "loyalty, mood, mode, owner_history, injured, injured_at, last_death_cause, "
                    + "boost_expires_at, boost_cooldown_until, recent_self_deaths, abandoned, abandoned_at, "
                    + "ownerless, unclaimed_since, fed, fed_until, holder_slot) "
                    + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) "
                    + buildPetUpsertClause();
            try (PreparedStatement ps = connection.prepareStatement(sql)) {
                // The bindings must follow the INSERT column order. i advances after each of the
                // first 23 values, and the last setInt uses i as it stands, which is 24, the final
                // placeholder.
                int i = 1;
                ps.setString(i++, data.getPetId().toString());
                // A pet without an owner is written as SQL NULL, which loadPetsForOwnerAsync can
                // never match.
                ps.setString(i++, data.getOwnerId() != null ? data.getOwnerId().toString() : null);
                ps.setString(i++, data.getType().name());
                ps.setString(i++, data.getCustomName());
                ps.setInt(i++, data.getLevel());
                ps.setLong(i++, data.getXp());
                ps.setDouble(i++, data.getScale());
                ps.setDouble(i++, data.getLoyalty());
                ps.setDouble(i++, data.getMood());
                ps.setString(i++, data.getMode().name());
                // Written as a JSON array of UUID strings; readPet parses it back with a
                // List<UUID> type token.
                ps.setString(i++, gson.toJson(data.getOwnerHistory()));
                // Booleans are written as 1 or 0 because readPet treats only 1 as true.
                ps.setInt(i++, data.isInjured() ? 1 : 0);
                ps.setLong(i++, data.getInjuredAtMillis());
                ps.setString(i++, data.getLastDeathCause() != null ? data.getLastDeathCause().name() : null);
                ps.setLong(i++, data.getBoostExpiresAtMillis());
                ps.setLong(i++, data.getBoostCooldownUntilMillis());
                ps.setString(i++, gson.toJson(data.getRecentSelfInflictedDeaths()));
                ps.setInt(i++, data.isAbandoned() ? 1 : 0);
                ps.setLong(i++, data.getAbandonedAtMillis());
                ps.setInt(i++, data.isOwnerless() ? 1 : 0);
                ps.setLong(i++, data.getUnclaimedSinceMillis());
                ps.setInt(i++, data.isFed() ? 1 : 0);
                ps.setLong(i++, data.getFedUntilMillis());
                ps.setInt(i, data.getHolderSlot());
                ps.executeUpdate();
            } catch (SQLException e) {
                // Save failures are only logged and not retried, so the in-memory state and the
                // row can differ until the next save.
                plugin.getLogger().log(Level.WARNING, "Failed to save pet " + data.getPetId(), e);
            }
        });
    }

    public void deletePetAsync(UUID petId) {
        dbExecutor.submit(() -> {
            // Deleting an id that has no row changes nothing and raises no error.
            try (PreparedStatement ps = connection.prepareStatement("DELETE FROM ap_pets WHERE pet_id = ?")) {
                ps.setString(1, petId.toString());
                ps.executeUpdate();
            } catch (SQLException e) {
                plugin.getLogger().log(Level.WARNING, "Failed to delete pet " + petId, e);
            }
        });
    }

    /**
     * The callback always runs, even when the query fails or a row cannot be read (no connection,
     * an unknown type name). On failure it receives the rows read before the error, which may be
     * none.
     */
    public void loadPetsForOwnerAsync(UUID ownerId, Consumer<List<PetData>> callback) {
        dbExecutor.submit(() -> {
            List<PetData> results = new ArrayList<>();
            try (PreparedStatement ps = connection.prepareStatement("SELECT * FROM ap_pets WHERE owner_id = ?")) {
                ps.setString(1, ownerId.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        // If readPet throws, for example on an unknown type name, the loop stops,
                        // so rows after the bad one are not returned either.
                        results.add(readPet(rs));
                    }
                }
            } catch (SQLException | RuntimeException e) {
                plugin.getLogger().log(Level.WARNING, "Failed to load pets for " + ownerId, e);
            }
            // The list is handed to the main thread so the callback can use the Bukkit API, and
            // this runs whether or not the query succeeded.
            Bukkit.getScheduler().runTask(plugin, () -> callback.accept(results));
        });
    }

    public void loadOwnerlessPetsAsync(Consumer<List<PetData>> callback) {
        dbExecutor.submit(() -> {
            List<PetData> results = new ArrayList<>();
            // Matches the ownerless flag, which savePetAsync writes as 1 when the pet is
            // ownerless.
            try (PreparedStatement ps = connection.prepareStatement("SELECT * FROM ap_pets WHERE ownerless = 1");
                 ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    results.add(readPet(rs));
                }
            } catch (SQLException | RuntimeException e) {
                plugin.getLogger().log(Level.WARNING, "Failed to load ownerless pets", e);
            }
            // As with owner loads, the callback always gets a list, which may be partial or empty
            // after an error.
            Bukkit.getScheduler().runTask(plugin, () -> callback.accept(results));
        });
    }

    private PetData readPet(ResultSet rs) throws SQLException {
        // Anonymous TypeToken subclasses keep the generic element type, so Gson builds a
        // List<UUID> and a List<Long> rather than a raw list.
        Type historyType = new TypeToken<List<UUID>>() {
        }.getType();
        Type deathsType = new TypeToken<List<Long>>() {
        }.getType();

        String historyJson = rs.getString("owner_history");
        // A NULL column becomes an empty mutable list instead of null.
        List<UUID> history = historyJson != null ? gson.fromJson(historyJson, historyType) : new ArrayList<>();
        String deathsJson = rs.getString("recent_self_deaths");
        List<Long> deaths = deathsJson != null ? gson.fromJson(deathsJson, deathsType) : new ArrayList<>();

        String ownerIdStr = rs.getString("owner_id");
        String deathCauseStr = rs.getString("last_death_cause");

        // Arguments follow PetData's constructor order. type and last_death_cause go through
        // valueOf, which throws on an unknown name. When PetMode.fromString gives null, the pet
        // loads as PASSIVE. Integer flags are true only when they equal 1.
        return new PetData(
                UUID.fromString(rs.getString("pet_id")),
                ownerIdStr != null ? UUID.fromString(ownerIdStr) : null,
                PetType.valueOf(rs.getString("type")),
                rs.getString("custom_name"),
                rs.getInt("level"),
                rs.getLong("xp"),
                rs.getDouble("scale"),
                rs.getDouble("loyalty"),
                rs.getDouble("mood"),
                PetMode.fromString(rs.getString("mode")) != null ? PetMode.fromString(rs.getString("mode")) : PetMode.PASSIVE,
                history,
                rs.getInt("injured") == 1,
                rs.getLong("injured_at"),
                deathCauseStr != null ? PetData.DeathCause.valueOf(deathCauseStr) : null,
                rs.getLong("boost_expires_at"),
                rs.getLong("boost_cooldown_until"),
                deaths,
                rs.getInt("abandoned") == 1,
                rs.getLong("abandoned_at"),
                rs.getInt("ownerless") == 1,
                rs.getLong("unclaimed_since"),
                rs.getInt("fed") == 1,
                rs.getLong("fed_until"),
                rs.getInt("holder_slot")
        );
    }

    /**
     * Like savePetAsync, this reads the holder on the worker thread when the task runs.
     */
    public void saveHolderAsync(PetHolder holder) {
        dbExecutor.submit(() -> {
            String sql = "INSERT INTO ap_holders (owner_id, level, home_world, home_x, home_y, home_z) "
                    + "VALUES (?,?,?,?,?,?) " + buildHolderUpsertClause();
            try (PreparedStatement ps = connection.prepareStatement(sql)) {
                // Read once, so the world name and the coordinates all come from the same
                // Location.
                Location home = holder.getSafeHome();
                ps.setString(1, holder.getOwnerId().toString());
                ps.setInt(2, holder.getLevel());
                ps.setString(3, home != null ? home.getWorld().getName() : null);
                if (home != null) {
                    ps.setDouble(4, home.getX());
                    ps.setDouble(5, home.getY());
                    ps.setDouble(6, home.getZ());
                } else {
                    // setDouble only takes a primitive, so the missing home is written explicitly
                    // with setNull and the DOUBLE type.
                    ps.setNull(4, java.sql.Types.DOUBLE);
                    ps.setNull(5, java.sql.Types.DOUBLE);
                    ps.setNull(6, java.sql.Types.DOUBLE);
                }
                ps.executeUpdate();
            } catch (SQLException e) {
                plugin.getLogger().log(Level.WARNING, "Failed to save holder " + holder.getOwnerId(), e);
            }
        });
    }

    public void loadHolderAsync(UUID ownerId, Consumer<PetHolder> callback) {
        dbExecutor.submit(() -> {
            // Stays null when the owner has no row or the query fails.
            PetHolder holder = null;
            try (PreparedStatement ps = connection.prepareStatement("SELECT * FROM ap_holders WHERE owner_id = ?")) {
                ps.setString(1, ownerId.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        Location home = null;
                        String worldName = rs.getString("home_world");
                        if (worldName != null) {
                            // A stored world name that does not match a loaded world loads as no
                            // home (null), while the level is still kept.
                            World world = Bukkit.getWorld(worldName);
                            if (world != null) {
                                home = new Location(world, rs.getDouble("home_x"), rs.getDouble("home_y"), rs.getDouble("home_z"));
                            }
                        }
                        holder = new PetHolder(ownerId, rs.getInt("level"), home);
                    }
                }
            } catch (SQLException | RuntimeException e) {
                plugin.getLogger().log(Level.WARNING, "Failed to load holder " + ownerId, e);
            }
            // When there is no row or an error occurred, a new holder is made with the
            // one-argument constructor, so the callback never gets null. The copy into a separate
            // local is needed because the lambda can only capture an effectively final variable.
            PetHolder finalHolder = holder != null ? holder : new PetHolder(ownerId);
            Bukkit.getScheduler().runTask(plugin, () -> callback.accept(finalHolder));
        });
    }
}
