/*
 * Checks taming of wild pets and feeding of owned ones. wild spawns an unowned wolf at a given
 * point in the server's world through spawnWild. Timer settings of 0 minutes let a tame finish
 * within the waits used, and reloading the config with 1 checks that the timer follows the new
 * values.
 */
package me.selmerex.anarchypets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import me.selmerex.anarchypets.api.PetData;
import me.selmerex.anarchypets.api.PetType;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TameTest {

    private static PetData wild(TestServer s, double x, double z) {
        return s.plugin().getPetManager().spawnWild(PetType.WOLF, new Location(s.server().getWorld(), x, 65, z));
    }

    @Test
    void tameMakesAWildPetTheTamersOnceItsTimeIsUp(@TempDir Path dir) throws Exception {
        // Min and max are both 0, so the message names 0 minutes and the wolf is Ali's within 25
        // ticks.
        try (TestServer s = new TestServer(dir, "tame.min-timer-minutes", 0, "tame.max-timer-minutes", 0)) {
            s.run("join Ali");
            PetData wolf = wild(s, 5.5, 0.5);
            s.run("look Ali " + s.id(wolf));
            String out = s.said("sudo Ali pet tame", "wait 25");
            assertTrue(out.contains("U 0 daqiqadan") && out.contains("Wolf endi sizniki!"), out);
            // Once tamed, the wolf leaves the wild list, belongs to Ali and is listed as summoned
            // at level 1.
            assertFalse(s.plugin().getPetManager().getWildPets().contains(wolf));
            assertEquals(Player.offlineUuid("Ali"), wolf.getOwnerId());
            assertTrue(s.said("sudo Ali pet list").contains("Wolf [Wolf, Lv.1, chaqirilgan]"));

            // A longer timer from the reloaded config, and a second /pet tame on a pet being tamed.
            s.configure("tame.min-timer-minutes", 1, "tame.max-timer-minutes", 1);
            s.run("pet reload");
            PetData other = wild(s, 0.5, 6.5);
            s.run("look Ali " + s.id(other));
            assertTrue(s.said("sudo Ali pet tame").contains("U 1 daqiqadan"));
            // A second tame on a pet that is already being tamed is refused.
            assertTrue(s.said("sudo Ali pet tame").contains("allaqachon kimdir"));
        }
    }

    @Test
    void tameRefusesOwnedPetsPlayersAndNothing(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir, "tame.min-timer-minutes", 0, "tame.max-timer-minutes", 0)) {
            s.run("join Ali", "join Bob", "wait 45", "tp Bob 0.5 65 4.5", "sudo Bob pet summon Bob", "tp Bob 0.5 65 6.5");
            PetData bobs = s.pet("Bob", "Bob");
            s.run("look Ali " + s.id(bobs));
            // Bob's pet and Bob himself are both refused as not wild. From z -20.5 nothing is
            // found.
            assertTrue(s.said("sudo Ali pet tame").contains("Bu yovvoyi pet emas"));
            s.run("look Ali Bob");
            assertTrue(s.said("sudo Ali pet tame").contains("Bu yovvoyi pet emas"));
            s.run("tp Ali 0.5 65 -20.5");
            assertTrue(s.said("sudo Ali pet tame").contains("pet topilmadi"));

            // None of the refusals started a tame, so after 25 ticks Bob still owns his pet and
            // Ali has only her starter.
            s.run("wait 25");
            assertEquals(Player.offlineUuid("Bob"), bobs.getOwnerId());
            assertEquals(1, s.pets("Ali").size());
        }
    }

    @Test
    void foodFeedsOnlyOnesOwnPetAndOnlyAFedPetFights(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Ali", "join Bob", "wait 45", "pet give Ali wolf", "pet level set Ali Wolf 3",
                    "sudo Ali pet mode Wolf aggressive", "sudo Ali pet summon Wolf", "give Bob cooked_beef 1");
            PetData wolf = s.pet("Ali", "Wolf");
            String id = " " + s.id(wolf);
            // Ali with an empty hand and Bob holding beef both interact with Ali's wolf, yet it
            // stays unfed and Bob keeps his 1 beef.
            s.run("interact Ali" + id, "interact Bob" + id);
            assertFalse(wolf.isFed(), "an empty hand or someone else's food feeds nothing");
            assertEquals(1, s.player("Bob").getInventory().getItemInMainHand().getAmount());

            s.run("tp Bob 3.5 65 0.5", "attack Bob Ali 1", "wait 30");
            // The wolf is aggressive at level 3, but while unfed it leaves Bob untouched.
            assertEquals(20, s.player("Bob").getHealth(), "an unfed pet does not fight");

            s.run("give Ali cooked_beef 2");
            // Feeding uses one of Ali's two beef, leaving 1, and the fed wolf then damages Bob.
            assertTrue(s.said("interact Ali" + id).contains("Wolf oziqlantirildi!"));
            assertTrue(wolf.isFed());
            assertEquals(1, s.player("Ali").getInventory().getItemInMainHand().getAmount());
            s.run("attack Bob Ali 1", "wait 30");
            assertTrue(s.player("Bob").getHealth() < 20);
        }
    }
}
