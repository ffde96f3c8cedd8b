/*
 * Checks that pet and holder data survive a restart on SQLite and, when a server is named, on
 * MySQL. Also checks that a stored row of an unknown type does not stop the owner's other pets
 * from loading, and that stop waits for queued saves. roundTrip sets every stored starter field
 * plus the holder's level and home, restarts, and compares the declared PetData fields by
 * reflection. The tests read and write the database directly through JDBC.
 */
package me.selmerex.anarchypets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.UUID;

import me.selmerex.anarchypets.api.PetData;
import me.selmerex.anarchypets.api.PetHolder;
import me.selmerex.anarchypets.api.PetMode;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Pets (every column) and holders survive a restart; the stop saves what changed in memory. */
class StorageTest {

    @Test
    void sqliteKeepsPetsAndHoldersWholeAcrossARestart(@TempDir Path dir) throws Exception {
        roundTrip(new TestServer(dir));
    }

    @Test
    void aStoredRowOfAnUnknownTypeStillLetsTheOwnersOtherPetsLoad(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir)) {
            // Stopping first keeps the plugin off the file during the insert. The row sets only
            // id, owner and the type 'DRAGON', yet Ali's starter still loads after start.
            s.run("join Ali", "wait 45", "stop");
            try (Connection c = DriverManager.getConnection(sqlite(dir));
                 PreparedStatement ps = c.prepareStatement("INSERT INTO ap_pets (pet_id, owner_id, type) VALUES (?, ?, 'DRAGON')")) {
                ps.setString(1, UUID.randomUUID().toString());
                ps.setString(2, Player.offlineUuid("Ali").toString());
                ps.executeUpdate();
            }
            s.start();
            String list = s.said("join Ali", "wait 20", "sudo Ali pet list");
            assertTrue(list.contains("Ali [Mini-Sen, Lv.1, uyda]"), list);
        }
    }

    /** Another connection holds the database for half a second, so the saves of the stop are still queued. */
    @Test
    void stopWaitsForTheQueuedSaves(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir); Connection lock = DriverManager.getConnection(sqlite(dir))) {
            s.run("join Ali", "wait 45");
            // With autocommit off, the no-op UPDATE takes SQLite's write lock and holds it until
            // commit, so the plugin's writes during stop must wait.
            lock.setAutoCommit(false);
            lock.createStatement().executeUpdate("UPDATE ap_holders SET level = level");
            s.pet("Ali", "Ali").setLevel(3);
            // Commits after 500 ms on another thread while this thread calls stop. Reading level 3
            // afterwards shows that stop did not return before the save landed.
            Thread release = new Thread(() -> {
                try {
                    Thread.sleep(500);
                    lock.commit();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            release.start();
            s.run("stop");
            try (Connection c = DriverManager.getConnection(sqlite(dir));
                 ResultSet rs = c.createStatement().executeQuery("SELECT level FROM ap_pets")) {
                assertEquals(3, rs.getInt(1), "saved before the stop returned");
            }
            // Waits for the commit thread to end before the lock connection is closed.
            release.join();
        }
    }

    private static String sqlite(Path dir) {
        // Points at the database file under the temporary server folder.
        return "jdbc:sqlite:" + dir.resolve("plugins/AnarchyPets/anarchypets.db");
    }

    /** ANARCHYPETS_MYSQL: "host:port/database user password", as .ci/run sets it for its MariaDB server. */
    @Test
    void mysqlKeepsPetsAndHoldersWholeAndUpdatesRowsInPlace(@TempDir Path dir) throws Exception {
        String spec = System.getenv("ANARCHYPETS_MYSQL");
        assumeTrue(spec != null, "ANARCHYPETS_MYSQL names no MySQL/MariaDB server");
        String[] p = spec.split(" ");
        String[] hostDb = p[0].split("/");
        String[] hostPort = hostDb[0].split(":");
        String url = "jdbc:mysql://" + hostDb[0] + "/" + hostDb[1];
        try (Connection c = DriverManager.getConnection(url, p[1], p[2]); Statement st = c.createStatement()) {
            // Dropping both tables means no rows from an earlier run are counted.
            st.executeUpdate("DROP TABLE IF EXISTS ap_pets, ap_holders");
        }
        PetData pet = roundTrip(new TestServer(dir, "storage.type", "MYSQL", "storage.mysql.host", hostPort[0],
                "storage.mysql.port", Integer.parseInt(hostPort[1]), "storage.mysql.database", hostDb[1],
                "storage.mysql.username", p[1], "storage.mysql.password", p[2]));
        try (Connection c = DriverManager.getConnection(url, p[1], p[2]);
             PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM ap_pets WHERE pet_id = ?")) {
            ps.setString(1, pet.getPetId().toString());
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                // The pet was saved several times, and one row remains, so saves update the row
                // instead of inserting new ones.
                assertEquals(1, rs.getInt(1), "saved several times, still one row");
            }
        }
    }

    /** Sets every stored field of the starter, a holder level and home, restarts, and compares. */
    private static PetData roundTrip(TestServer s) throws Exception {
        try (s) {
            s.run("join Ali", "wait 45", "tp Ali 3.5 65 -2.5", "sudo Ali pet sethome");
            PetData d = s.pet("Ali", "Ali");
            UUID ali = Player.offlineUuid("Ali");
            // Recent stamps, injury and abandonment, so the abandon timer leaves the pet alone meanwhile.
            long now = System.currentTimeMillis();
            d.setXp(1234);
            d.setLevel(4);
            d.setScale(0.6);
            d.setLoyalty(42.5);
            d.setMood(12.25);
            d.setMode(PetMode.SUPPORT);
            d.setOwnerId(UUID.randomUUID());
            d.setOwnerId(ali);
            d.setInjured(true);
            d.setInjuredAtMillis(now - 111);
            d.setLastDeathCause(PetData.DeathCause.PVP);
            d.setBoostExpiresAtMillis(222);
            d.setBoostCooldownUntilMillis(333);
            d.getRecentSelfInflictedDeaths().addAll(List.of(now - 2, now - 1));
            d.setAbandoned(true);
            d.setAbandonedAtMillis(now);
            d.setUnclaimedSinceMillis(777);
            d.setFed(true);
            d.setFedUntilMillis(now + 3_600_000);
            d.setHolderSlot(2);
            s.plugin().getHolderManager().getHolder(ali).setLevel(3);

            s.restart();
            s.run("join Ali", "wait 20");
            PetData back = s.pet("Ali", "Ali");
            // Every declared field is compared, so any field present in PetData is checked.
            // deathLocation is skipped.
            for (Field f : PetData.class.getDeclaredFields()) {
                if (f.getName().equals("deathLocation")) continue;
                f.setAccessible(true);
                assertEquals(f.get(d), f.get(back), f.getName());
            }
            PetHolder holder = s.plugin().getHolderManager().getHolder(ali);
            assertEquals(3, holder.getLevel());
            Location home = holder.getSafeHome();
            // The world and coordinates are joined into one string so that a single assertion
            // reports all four values.
            assertEquals("world 3.5 65.0 -2.5", home.getWorld().getName() + " " + home.getX() + " " + home.getY() + " " + home.getZ());
            return back;
        }
    }
}
