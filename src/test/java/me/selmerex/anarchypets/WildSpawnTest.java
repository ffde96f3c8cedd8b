/*
 * Checks the wild-pet spawner through the in-process server: with only the common spawn chance
 * above zero, no wild pet appears during a player's first two minutes. After that, desert spawns
 * are husks at 10 to 29 blocks from the player. A biome with no common type still gets spawns, all
 * common. The grace is skipped by backdating the listener's private first-sighting map through
 * reflection, not by waiting.
 */
package me.selmerex.anarchypets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import me.selmerex.anarchypets.api.PetData;
import me.selmerex.anarchypets.api.PetType;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WildSpawnTest {

    @Test
    void afterTheGraceWildCommonPetsSpawnNearPlayersByHabitatOrFromTheWholeRarity(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir, "spawn.check-interval-ticks", 10, "spawn.chance.common", 1.0,
                "spawn.chance.uncommon", 0, "spawn.chance.rare", 0, "spawn.chance.boss", 0)) {
            // Ali's first join here starts the grace, so 25 ticks later the wild list must still
            // be empty.
            s.run("join Ali", "biome desert", "wait 25");
            assertTrue(s.plugin().getPetManager().getWildPets().isEmpty(), "two minutes of grace after a player is first seen");

            // The grace is two minutes of wall-clock time, so the first sighting is moved back instead of waited out.
            Object listener = field(s.plugin(), "worldSpawnListener");
            @SuppressWarnings("unchecked")
            Map<UUID, Long> firstSeen = (Map<UUID, Long>) field(listener, "firstSeenAtMillis");
            // 121,000 ms is two minutes and one second back, so the next check already finds the
            // grace over.
            firstSeen.put(Player.offlineUuid("Ali"), System.currentTimeMillis() - 121_000L);
            s.run("wait 25");
            assertFalse(s.plugin().getPetManager().getWildPets().isEmpty());
            Location ali = s.player("Ali").getLocation();
            for (PetData wild : s.plugin().getPetManager().getWildPets()) {
                // The desert's only common type.
                assertEquals(PetType.HUSK, wild.getType());
                double d = s.entity(wild).getLocation().distance(ali);
                // Any wild pet outside this ring, including one spawned at the player's feet,
                // fails the test.
                assertTrue(d >= 10 && d < 29, "distance " + d);
            }

            // No common type lives in mushroom fields, so any common type may come.
            s.run("biome mushroom_fields");
            // The count is taken after the biome switch, so growth during the next wait can only
            // come from spawns made in mushroom fields.
            int before = s.plugin().getPetManager().getWildPets().size();
            s.run("wait 25");
            assertTrue(s.plugin().getPetManager().getWildPets().size() > before);
            assertTrue(s.plugin().getPetManager().getWildPets().stream()
                    .allMatch(p -> p.getType().getRarity() == PetType.Rarity.COMMON));
        }
    }

    /**
     * getDeclaredField sees only fields declared on the object's own class, so a field inherited
     * from a superclass throws NoSuchFieldException here.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
