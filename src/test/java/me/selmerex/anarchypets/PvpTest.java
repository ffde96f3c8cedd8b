/*
 * Checks combat rules for pets: whom they attack when their owner is hit, how each kind of pet
 * death is recorded, and XP from a player kill. twoPlayers starts a server with Ali and Bob joined
 * and waits 45 ticks so that both have starters; each test closes it with try-with-resources.
 */
package me.selmerex.anarchypets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import me.selmerex.anarchypets.api.PetData;
import me.selmerex.anarchypets.api.PetData.DeathCause;
import me.selmerex.anarchypets.api.PetType;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PvpTest {

    private static TestServer twoPlayers(Path dir) throws Exception {
        TestServer s = new TestServer(dir);
        s.run("join Ali", "join Bob", "wait 45");
        return s;
    }

    @Test
    void petsGoForWhoeverHitsTheirOwnerButNotForTheOwnersOwnPet(@TempDir Path dir) throws Exception {
        try (TestServer s = twoPlayers(dir)) {
            s.run("pet level set Ali Ali 3", "sudo Ali pet mode Ali aggressive", "sudo Ali pet summon Ali",
                    "tp Bob 3.5 65 0.5");
            PetData pet = s.pet("Ali", "Ali");
            // Full health is recorded first. A hit from the pet on its own owner must not turn the
            // pet on itself, so its health is unchanged after 15 ticks.
            double full = s.entity(pet).getHealth();
            // A stray hit from her own pet must not set it on itself.
            s.run("attack " + s.id(pet) + " Ali 1", "wait 15");
            assertEquals(full, s.entity(pet).getHealth());

            s.run("attack Bob Ali 1", "wait 30");
            // The starter is never fed here, yet it damages Bob and ends up within 2.2 blocks of
            // him.
            assertTrue(s.player("Bob").getHealth() < 20, "the starter fights even unfed");
            assertTrue(s.entity(pet).getLocation().distance(s.player("Bob").getLocation()) <= 2.2);
        }
    }

    @Test
    void aDeadPetIsInjuredWithItsCause(@TempDir Path dir) throws Exception {
        try (TestServer s = twoPlayers(dir)) {
            s.run("pet give Ali wolf", "pet give Ali cat", "sudo Ali pet summon Ali");
            PetData starter = s.pet("Ali", "Ali");
            // Ali killing her own pet with 100 damage is recorded as SELF_INFLICTED with one
            // recent entry. The pet is despawned and marked injured, so summoning it is refused,
            // but its slot is free for Wolf.
            assertTrue(s.said("attack Ali " + s.id(starter) + " 100").contains("[AnarchyPets] Ali halok bo'ldi"));
            assertTrue(starter.isInjured());
            assertEquals(DeathCause.SELF_INFLICTED, starter.getLastDeathCause());
            assertEquals(1, starter.getRecentSelfInflictedDeaths().size());
            assertFalse(s.plugin().getPetManager().isSpawned(starter));
            assertTrue(s.said("sudo Ali pet summon Ali").contains("Hozir chaqirib bo'lmaydi"));

            // The dead pet's slot is free again.
            assertTrue(s.said("sudo Ali pet summon Wolf").contains("Wolf chaqirildi"));
            PetData wolf = s.pet("Ali", "Wolf");
            s.run("attack Bob " + s.id(wolf) + " 100");
            // Bob's kill is recorded as PVP. Afterwards Wolf's boost shows as active while the
            // starter's is ready, so the boost goes to the pet that died.
            assertEquals(DeathCause.PVP, wolf.getLastDeathCause());
            String boost = s.said("sudo Ali pet boost");
            assertTrue(boost.contains("Wolf: FAOL") && boost.contains("Ali: tayyor"), boost);

            s.run("sudo Ali pet summon Cat");
            PetData cat = s.pet("Ali", "Cat");
            PetData wild = s.plugin().getPetManager().spawnWild(PetType.ZOMBIE,
                    new Location(s.server().getWorld(), 6.5, 65, 0.5));
            // A wild zombie killing Cat is recorded as ENVIRONMENT. Ali then kills the zombie,
            // which leaves no injury on the wild pet.
            s.run("attack " + s.id(wild) + " " + s.id(cat) + " 100", "attack Ali " + s.id(wild) + " 100");
            assertEquals(DeathCause.ENVIRONMENT, cat.getLastDeathCause());
            assertTrue(cat.isInjured());
            assertFalse(wild.isInjured(), "a wild pet dies like any mob");
        }
    }

    @Test
    void aPlayerKillGivesTheKillersSpawnedPetsXp(@TempDir Path dir) throws Exception {
        try (TestServer s = twoPlayers(dir)) {
            s.run("pet give Ali wolf", "sudo Ali pet summon Ali");
            String out = s.said("attack Ali Bob 100");
            PetData pet = s.pet("Ali", "Ali");
            // Killing Bob gives the summoned starter 100 XP, enough for level 2, while Wolf, left
            // at home, gets 0.
            assertEquals(100, pet.getXp());
            assertEquals(2, pet.getLevel());
            assertTrue(out.contains("[AnarchyPets] Ali Level 2 ga ko'tarildi!"), out);
            assertEquals(0, s.pet("Ali", "Wolf").getXp(), "a pet at home has no share");

            s.run("attack Ali Ali 100");
            assertEquals(100, pet.getXp(), "dying by one's own hand is no PvP kill");
        }
    }
}
