/*
 * Checks, on a server built in a temporary folder, that a new player gets one starter pet some
 * ticks after first joining, that quitting and rejoining adds no second one, and that the pet is
 * read back from storage after a full restart.
 */
package me.selmerex.anarchypets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JoinTest {

    @Test
    void firstJoinGivesTheStarterOnceAndPetsLoadBackAfterQuitAndRestart(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Ali", "wait 30");
            assertTrue(s.pets("Ali").isEmpty(), "the starter comes 40 ticks after the join");
            // The earlier 30 ticks fall short of the 40-tick delay named in the message, and 15
            // more pass it.
            s.run("wait 15");
            assertTrue(s.said("sudo Ali pet list").contains("[Ali]  - Ali [Mini-Sen, Lv.1, uyda]"));

            // A second join followed by a long wait must still leave exactly one pet, so the
            // starter is given only on the first join.
            s.run("quit Ali", "join Ali", "wait 60");
            assertEquals(1, s.pets("Ali").size());
            s.restart();
            String list = s.said("join Ali", "wait 60", "sudo Ali pet list");
            assertTrue(list.contains("Sizning petlaringiz (1)"), list);
            assertTrue(list.contains("Ali [Mini-Sen, Lv.1, uyda]"), list);
        }
    }
}
