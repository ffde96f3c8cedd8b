/*
 * Checks the ride and fly commands against each refusal in turn, then the success case. Ride
 * refuses a pet type that cannot be ridden, a pet below level 7, a pet that is not out, and a
 * player who is already mounted. Fly needs a pet able to fly that the player is riding, and it
 * switches the pet's gravity on and off.
 */
package me.selmerex.anarchypets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RideFlyTest {

    @Test
    void rideNeedsARideableLevelSevenPetThatIsOutAndAFreePlayer(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Ali", "wait 20", "pet give Ali villager", "pet give Ali parrot", "pet level set Ali Villager 7");
            // The Villager is refused by its type even at level 7, while the Parrot at level 1 is
            // refused with its current level in the message.
            assertTrue(s.said("sudo Ali pet ride Villager").contains("Bu pet turiga minib bo'lmaydi."));
            assertTrue(s.said("sudo Ali pet ride Parrot").contains("Minish 7-levelda ochiladi (hozir: 1)."));
            s.run("pet level set Ali Parrot 7");
            assertTrue(s.said("sudo Ali pet ride Parrot").contains("Avval petni chaqiring: /pet summon Parrot"));
            s.run("sudo Ali pet summon Parrot");
            assertTrue(s.said("sudo Ali pet ride Parrot").contains("Parrot ustiga mindingiz!"));
            // A successful ride makes the Parrot's entity the player's vehicle, and a second ride
            // is then refused.
            assertEquals(s.entity(s.pet("Ali", "Parrot")), s.player("Ali").getVehicle());
            assertTrue(s.said("sudo Ali pet ride Parrot").contains("Avval hozirgi minganingizdan tushing"));
            s.run("dismount Ali");
            assertNull(s.player("Ali").getVehicle());
        }
    }

    @Test
    void flightTogglesOnAMountedFlyingPetAndEndsWhenOffOrDismounted(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Ali", "wait 20", "pet give Ali parrot", "pet give Ali wolf", "pet level set Ali Parrot 7",
                    "pet level set Ali Wolf 7", "sudo Ali pet summon Parrot");
            assertTrue(s.said("sudo Ali pet fly Wolf").contains("parvoz qobiliyatisiz uchira olmaydi"));
            assertTrue(s.said("sudo Ali pet fly Parrot").contains("Avval petni chaqirib, uning ustiga o'tiring."));
            // Fly is refused for a pet that cannot fly, for an unmounted Parrot, and with no name
            // while riding nothing.
            assertTrue(s.said("sudo Ali pet fly").contains("Avval minadigan petingizni belgilang"));
            LivingEntity parrot = s.entity(s.pet("Ali", "Parrot"));
            s.run("sudo Ali pet ride Parrot");
            // Looking 30 degrees up along +z: the pet climbs and moves that way each AI run.
            Bukkit.getScheduler().runTask(s.plugin(), () -> s.player("Ali").setRotation(0, -30));
            String on = s.said("sudo Ali pet fly");
            assertTrue(on.contains("Parvoz yoqildi!"), on);
            s.run("wait 30");
            // After 30 ticks gravity is off, and the pet has climbed above y 66 and moved past z
            // 2.
            assertFalse(parrot.hasGravity());
            assertTrue(parrot.getLocation().getY() > 66 && parrot.getLocation().getZ() > 2, parrot.getLocation().toString());

            assertTrue(s.said("sudo Ali pet fly Parrot").contains("Parvoz o'chirildi."));
            s.run("wait 40");
            assertTrue(parrot.hasGravity());
            // Turning flight off restores gravity, and the pet settles back at exactly y 65.
            assertEquals(65, parrot.getLocation().getY(), 1e-9);

            // Flight is switched on again and then the player dismounts, so the final gravity
            // check shows that dismounting ends flight.
            s.run("sudo Ali pet fly Parrot", "wait 15", "dismount Ali", "wait 15");
            assertTrue(parrot.hasGravity());
        }
    }
}
