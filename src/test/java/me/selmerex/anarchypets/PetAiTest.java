/*
 * Drives the pet AI loop and the target, sethome and evacuate commands through scripted server
 * commands, then checks entity positions, worlds, health and the text the server printed. Each
 * test joins players, waits for the starter pet, summons it, and then moves players or changes the
 * pet's level and mode to reach the case under test.
 */
package me.selmerex.anarchypets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The AI loop, /pet target, /pet sethome and /pet evacuate. */
class PetAiTest {

    @Test
    void petWalksAfterItsOwnerTeleportsWhenFarAndShowsItsAuraFromLevelFour(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Ali", "wait 45", "sudo Ali pet summon Ali", "tp Ali 10.5 65 0.5", "wait 20");
            LivingEntity pet = s.entity(s.pet("Ali", "Ali"));
            double x = pet.getLocation().getX();
            // After 20 ticks with the owner 10 blocks away, the pet's x lies strictly between its
            // start and the owner's, so it walked rather than jumped.
            assertTrue(x > 1 && x < 9, "walked part of the way: " + x);
            // At level 1 no END_ROD particle appears during 45 ticks; the same check after raising
            // the pet to level 4 expects it.
            assertFalse(s.said("wait 45").contains("particle END_ROD"));

            s.run("tp Ali 60.5 65 0.5", "wait 15");
            // Walking could not cover 50 blocks in 15 ticks.
            assertTrue(pet.getLocation().getX() > 55, "teleported to its owner: " + pet.getLocation());
            s.run("tp Ali 0.5 65 0.5 world_nether", "wait 15");
            assertEquals("world_nether", pet.getWorld().getName(), "followed its owner into another world");
            s.run("pet level set Ali Ali 4");
            assertTrue(s.said("wait 45").contains("particle END_ROD"));
        }
    }

    @Test
    void targetSendsNonPassivePetsAtTheLookedAtEntity(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Ali", "join Bob", "wait 45", "tp Bob 4.5 65 0.5", "sudo Ali pet summon Ali");
            assertTrue(s.said("sudo Ali pet target").contains("Nishon topilmadi."));
            s.run("look Ali Bob");
            assertTrue(s.said("sudo Ali pet target").contains("Petlaringiz nishonga yo'naltirildi."));
            s.run("wait 40");
            // The starter starts out passive, so even a successful target leaves Bob at his full
            // 20 health. Level 3 unlocks aggressive mode, and after that Bob takes damage.
            assertEquals(20, s.player("Bob").getHealth(), "a passive pet stays put");

            s.run("pet level set Ali Ali 3", "sudo Ali pet mode Ali aggressive", "sudo Ali pet target", "wait 40");
            assertTrue(s.player("Bob").getHealth() < 20);
        }
    }

    @Test
    void supportPetRescuesItsOwnerAtThirtyPercentOnceACooldown(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Ali", "join Bob", "wait 45", "tp Bob 2.5 65 0.5", "sudo Ali pet summon Ali",
                    "pet level set Ali Ali 5", "sudo Ali pet mode Ali support");
            // With 20 health, 13 damage leaves Ali at 7, which is 35%, and no rescue follows. One
            // more point leaves 6, which is 30%, and brings the rescue message.
            assertFalse(s.said("attack Bob Ali 13", "wait 15").contains("qutqarish"), "35% is above the threshold");
            assertTrue(s.said("attack Bob Ali 1", "wait 15").contains("[Ali] [AnarchyPets] Ali sizni qutqarish uchun yordamga keldi!"));
            Player ali = s.player("Ali");
            assertTrue(ali.hasPotionEffect(PotionEffectType.SPEED) && ali.hasPotionEffect(PotionEffectType.RESISTANCE));
            Location bob = s.player("Bob").getLocation();
            assertTrue(bob.getX() > 5, "Bob is pushed away: " + bob);
            // A third hit inside the cooldown brings no rescue message.
            assertFalse(s.said("attack Bob Ali 1", "wait 15").contains("qutqarish"), "cooldown");
        }
    }

    @Test
    void evacuateMovesSpawnedPetsToTheHome(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Ali", "wait 45", "sudo Ali pet summon Ali");
            // Evacuate is refused until a home exists. Sethome records z 5.5, and after Ali moves
            // away the short form "evac" moves the pet to exactly that z.
            assertTrue(s.said("sudo Ali pet evacuate").contains("Avval /pet sethome bilan uy belgilang."));
            s.run("tp Ali 5.5 65 5.5", "sudo Ali pet sethome", "tp Ali 0.5 65 0.5", "wait 5");
            assertTrue(s.said("sudo Ali pet evac").contains("1 ta pet xavfsiz joyga ko'chirildi."));
            assertEquals(5.5, s.entity(s.pet("Ali", "Ali")).getLocation().getZ(), 1e-9);
        }
    }
}
