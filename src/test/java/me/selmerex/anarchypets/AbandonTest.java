/*
 * Drives the abandon life cycle through a scripted test server: owner self-kills make a pet
 * abandon its owner, a short reclaim window turns it ownerless, and a zero unclaimed window sends
 * it home. Assertions read the plugin's live pet objects. Stamp lists are changed through the
 * scheduler so the change happens on the server thread, the only thread that touches them. Further
 * cases check that a stranger's heal or return ends the ownerless state, and that an ownerless pet
 * saved before a restart goes home after it.
 */
package me.selmerex.anarchypets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import me.selmerex.anarchypets.api.PetData;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AbandonTest {

    /**
     * Ali's player id, compared with a pet's owner id once the pet comes home.
     */
    private static final UUID ALI = Player.offlineUuid("Ali");

    /** Short windows; injured pets can be summoned again at once; a stranger's heal bonds 95 times in 100. */
    private static TestServer server(Path dir) throws Exception {
        // With a two-second reclaim window, the first timer tick at least 2000 ms after
        // abandonment turns the pet ownerless, so the waits below can stay short.
        TestServer s = new TestServer(dir, "ai.starter-respawn-cooldown-seconds", 0, "ai.rehab.partial-return-day", 0,
                "ai.abandon-mode.reclaim-window-seconds", 2, "ai.recovery.old-owner-recognition-chance-percent", 0);
        s.run("join Ali", "wait 45");
        return s;
    }

    /** Ali summons and kills each named pet, three times over; returns what was printed. */
    private static String killThrice(TestServer s, String... names) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            for (String name : names) {
                // Each round summons every named pet and deals it 100 damage, so after three
                // rounds each pet has died three times by its own owner's hand.
                s.run("sudo Ali pet summon " + name);
                out.append(s.said("attack Ali " + s.id(s.pet("Ali", name)) + " 100"));
            }
        }
        return out.toString();
    }

    @Test
    void threeSelfKillsAbandonThenOwnerlessThenHomeAfterTheWindowUnlessReleased(@TempDir Path dir) throws Exception {
        try (TestServer s = server(dir)) {
            s.run("pet give Ali wolf");
            PetData pet = s.pet("Ali", "Ali"), wolf = s.pet("Ali", "Wolf");
            // Eight days back is past the seven-day limit, so the next tick's prune drops all
            // three stamps.
            long old = System.currentTimeMillis() - 8L * 24 * 3600 * 1000;
            Bukkit.getScheduler().runTask(s.plugin(), () -> pet.getRecentSelfInflictedDeaths().addAll(List.of(old, old, old)));
            s.run("wait 25");
            assertTrue(pet.getRecentSelfInflictedDeaths().isEmpty(), "stamps older than 7 days are pruned");
            assertFalse(pet.isAbandoned());

            // The wolf counts three self-kills without dying; the abandon timer may run before or after the summon.
            long now = System.currentTimeMillis();
            // These stamps are fresh, so the three are expected to reach the abandon trigger on
            // the next tick without the wolf ever dying.
            Bukkit.getScheduler().runTask(s.plugin(), () -> wolf.getRecentSelfInflictedDeaths().addAll(List.of(now, now, now)));
            // The final summon puts the pet back in the world, and abandoning despawns it, which
            // the isSpawned check below relies on.
            String out = killThrice(s, "Ali") + s.said("sudo Ali pet summon Ali", "wait 21");
            assertTrue(out.contains("Ali sizni tashlab ketdi!"), out);
            assertTrue(pet.isAbandoned());
            assertFalse(s.plugin().getPetManager().isSpawned(pet));
            assertTrue(s.said("sudo Ali pet list").contains("Ali [Mini-Sen, Lv.1, tashlab ketgan]"));
            assertTrue(s.said("sudo Ali pet summon Ali").contains("Hozir chaqirib bo'lmaydi"));

            // This is well past the two-second reclaim window, so both abandoned pets have turned
            // ownerless and lost their owner id.
            assertTrue(s.said("wait 70").contains("Ali endi egasiz"));
            assertTrue(pet.isOwnerless() && !pet.isAbandoned());
            assertNull(pet.getOwnerId());
            assertTrue(wolf.isOwnerless());
            assertTrue(s.said("sudo Ali pet release Wolf").contains("Wolf tabiatga qo'yib yuborildi."));

            // With a zero unclaimed window, the first tick after the reload sends each
            // still-ownerless pet home, and the released wolf is not expected among them.
            s.configure("ai.recovery.unclaimed-window-minutes", 0);
            s.run("pet reload", "wait 45");
            assertEquals(ALI, pet.getOwnerId());
            assertFalse(pet.isOwnerless() || pet.isInjured() || pet.isAbandoned(), "home, and its deaths no longer count");
            assertTrue(s.said("sudo Ali pet summon Ali").contains("Ali chaqirildi!"));
            assertEquals(List.of(pet), s.pets("Ali"), "the released wolf stays gone");
            // After a restart Ali's list comes only from saved rows, so this checks that the
            // return home was written to storage.
            s.restart();
            s.run("join Ali", "wait 25");
            assertEquals(List.of("Ali"), s.pets("Ali").stream().map(PetData::getCustomName).toList());
        }
    }

    @Test
    void healOrReturnGivesAnOwnerlessPetOneOwner(@TempDir Path dir) throws Exception {
        try (TestServer s = server(dir)) {
            s.run("pet give Ali wolf");
            killThrice(s, "Ali", "Wolf");
            // Bob joins only after both pets are ownerless, so he is a stranger to them.
            s.run("wait 100", "join Bob");
            PetData pet = s.pet("Ali", "Ali");
            PetData wolf = s.pet("Ali", "Wolf");
            assertTrue(pet.isOwnerless() && wolf.isOwnerless());

            // A return gives the wolf straight back to Ali, clears its injury and tells Ali who
            // brought it.
            assertTrue(s.said("sudo Bob pet return Wolf Ali").contains("[Ali] [AnarchyPets] Bob sizga Wolf ni"));
            assertEquals(ALI, wolf.getOwnerId());
            assertFalse(wolf.isOwnerless() || wolf.isInjured());

            s.run("sudo Bob pet heal");
            assertFalse(pet.isOwnerless() || pet.isInjured());
            UUID bob = Player.offlineUuid("Bob");
            // A heal may bond the pet to either player, so the check only requires that exactly
            // one owner list holds it and that this is the list its owner id names.
            assertEquals(List.of(pet.getOwnerId()), Stream.of(ALI, bob)
                    .filter(id -> s.plugin().getPetManager().getPetsForOwner(id).contains(pet)).toList());
        }
    }

    @Test
    void anOwnerlessPetSavedBeforeARestartGoesHomeAfterIt(@TempDir Path dir) throws Exception {
        try (TestServer s = server(dir)) {
            killThrice(s, "Ali");
            s.run("wait 100");
            assertTrue(s.pet("Ali", "Ali").isOwnerless());

            // Across the restart the ownerless pet exists only as a stored row with no owner id,
            // and the listener's start-up load is what finds it.
            s.run("stop");
            s.configure("ai.recovery.unclaimed-window-minutes", 0);
            s.start();
            // Ali joins before the tick that sends the pet home, so his freshly loaded list lacks
            // it and the listener adds it to the online owner's list.
            assertTrue(s.said("join Ali", "wait 25", "sudo Ali pet list").contains("Ali [Mini-Sen, Lv.1, uyda]"));
            // Rejoining reloads Ali's pets from storage, which shows the row was saved with his id
            // again.
            s.run("quit Ali", "join Ali", "wait 5");
            PetData pet = s.pet("Ali", "Ali");
            assertEquals(ALI, pet.getOwnerId());
            assertFalse(pet.isOwnerless());
        }
    }
}
