/*
 * Exercises the summon, dismiss, name, mode, list, release, levelup and boost commands through
 * "sudo" lines, reading both the printed text and the pet data and entities behind it. Extra pets
 * come from "pet give" after the 45-tick wait, so the owner also has the starter named Ali. Level,
 * injury, abandonment, XP and boost times are set directly on PetData between commands, and the
 * later commands act on those values.
 */
package me.selmerex.anarchypets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import me.selmerex.anarchypets.api.PetData;
import me.selmerex.anarchypets.api.PetMode;

import org.bukkit.ChatColor;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PetCommandTest {

    /**
     * Strips colour codes from the live entity's custom name, so checks can compare plain text
     * such as "Wolf [Lv.1]".
     */
    private static String name(TestServer s, PetData data) {
        return ChatColor.stripColor(s.entity(data).getCustomName());
    }

    @Test
    void summonKeepsToTheHolderSlotsAndSkipsInjuredOrAbandonedPetsAndDismissSendsBack(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Ali", "wait 45", "pet give Ali wolf", "pet give Ali husk");
            // With no name the command prints usage, and an unknown name is reported. The alias
            // "s" with lowercase "wolf" summons Wolf into the holder's one slot, so Husk is
            // refused.
            String out = s.said("sudo Ali pet summon", "sudo Ali pet summon Nope", "sudo Ali pet s wolf", "sudo Ali pet summon Husk");
            assertTrue(out.contains("[Ali] [AnarchyPets] Foydalanish: /pet summon <nomi>"), out);
            assertTrue(out.contains("Sizda bunday pet yo'q: Nope"), out);
            assertTrue(out.contains("Wolf chaqirildi!") && out.contains("Barcha Pet Holder slotlaringiz band! (1)"), out);
            PetData ali = s.pet("Ali", "Ali"), wolf = s.pet("Ali", "Wolf"), husk = s.pet("Ali", "Husk");
            assertEquals(EntityType.WOLF, s.entity(wolf).getType());
            assertTrue(s.entity(wolf).getLocation().distance(s.player("Ali").getLocation()) < 1);
            assertFalse(s.plugin().getPetManager().isSpawned(husk));

            // Raising the holder to level 3 lets Husk join Wolf later on, so the next refusals
            // come from injury and abandonment rather than from slot count.
            s.plugin().getHolderManager().getHolder(Player.offlineUuid("Ali")).setLevel(3);
            // Current timestamps keep the injury and abandonment in force, so both summons are
            // refused until the injury flag is cleared.
            long now = System.currentTimeMillis();
            husk.setInjured(true);
            husk.setInjuredAtMillis(now);
            ali.setAbandoned(true);
            ali.setAbandonedAtMillis(now);
            assertTrue(s.said("sudo Ali pet summon Husk").contains("Hozir chaqirib bo'lmaydi"));
            assertTrue(s.said("sudo Ali pet summon Ali").contains("Hozir chaqirib bo'lmaydi"));
            husk.setInjured(false);
            assertTrue(s.said("sudo Ali pet summon Husk").contains("Husk chaqirildi!"));

            assertTrue(s.said("sudo Ali pet d wolf").contains("[Ali] [AnarchyPets] Wolf qaytarildi."));
            assertFalse(s.plugin().getPetManager().isSpawned(wolf));
            assertTrue(s.plugin().getPetManager().isSpawned(husk));
            // Dismiss with no name sends back every pet still out, which here is only Husk.
            assertTrue(s.said("sudo Ali pet dismiss").contains("1 ta pet qaytarildi."));
            assertFalse(s.plugin().getPetManager().isSpawned(husk));
        }
    }

    @Test
    void nameRenamesUpTo24AndModeUnlocksAtLevels3And5(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Ali", "wait 45", "pet give Ali wolf", "sudo Ali pet summon Wolf");
            PetData wolf = s.pet("Ali", "Wolf");
            // n is 3 + 21 = 24 characters, the maximum, so adding one more "x" makes 25 and is
            // refused, and the name stays Wolf.
            String n = "Rex" + "x".repeat(21);
            String out = s.said("sudo Ali pet name Wolf", "sudo Ali pet name Nope Rex", "sudo Ali pet name Wolf " + n + "x");
            assertTrue(out.contains("Foydalanish: /pet name <eski> <yangi>") && out.contains("Sizda bunday pet yo'q: Nope"), out);
            assertTrue(out.contains("Ism juda uzun (max 24).") && wolf.getCustomName().equals("Wolf"), out);
            assertTrue(s.said("sudo Ali pet name wolf " + n).contains("Endi bu pet: " + n));
            assertEquals(n + " [Lv.1]", name(s, wolf));

            String mode = "sudo Ali pet mode " + n;
            wolf.setLevel(2);
            // At level 2, a missing mode prints usage, "bogus" lists the three modes, aggressive
            // is refused as a level-3 mode, and passive is accepted.
            out = s.said(mode, mode + " bogus", mode + " aggressive", mode + " passive");
            assertTrue(out.contains("Foydalanish: /pet mode <nomi> <passive|aggressive|support>"), out);
            assertTrue(out.contains("Rejim: passive, aggressive yoki support.") && out.contains("Bu rejim 3-levelda ochiladi."), out);
            assertTrue(out.contains(n + " rejimi: Passive"), out);
            wolf.setLevel(3);
            assertTrue(s.said(mode + " AGGRESSIVE").contains(n + " rejimi: Aggressive"));
            wolf.setLevel(4);
            // At level 4 support is still refused, and the earlier aggressive mode stays in place.
            assertTrue(s.said(mode + " support").contains("Support rejimi 5-levelda ochiladi."));
            assertEquals(PetMode.AGGRESSIVE, wolf.getMode());
            wolf.setLevel(5);
            assertTrue(s.said(mode + " support").contains("rejimi: Support"));
        }
    }

    @Test
    void listShowsEachPetsStateAndReleaseDeletesItForGood(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir)) {
            // After only 5 ticks the starter has not been given yet, so the list reports no pets.
            assertTrue(s.said("join Ali", "wait 5", "sudo Ali pet list").contains("[Ali] [AnarchyPets] Sizda hali pet yo'q."));
            s.run("wait 40", "pet give Ali wolf", "pet give Ali husk", "sudo Ali pet summon Wolf");
            s.pet("Ali", "Husk").setInjured(true);
            s.pet("Ali", "Husk").setInjuredAtMillis(System.currentTimeMillis());
            LivingEntity wolf = s.entity(s.pet("Ali", "Wolf"));
            String list = s.said("sudo Ali pet list");
            // The never-summoned starter, the summoned Wolf and the freshly injured Husk each show
            // a different state word.
            assertTrue(list.contains("Sizning petlaringiz (3):") && list.contains("[Ali]  - Ali [Mini-Sen, Lv.1, uyda]"), list);
            assertTrue(list.contains(" - Wolf [Wolf, Lv.1, chaqirilgan]") && list.contains(" - Husk [Husk, Lv.1, davolanmoqda]"), list);

            String out = s.said("sudo Ali pet release", "sudo Ali pet release Nope", "sudo Ali pet release wolf");
            assertTrue(out.contains("Foydalanish: /pet release <nomi>") && out.contains("Sizda bunday pet yo'q: Nope"), out);
            // Release removes the entity at once. After the restart the list holds 2 pets and no
            // Wolf, so the deletion reached storage.
            assertTrue(out.contains("Wolf tabiatga qo'yib yuborildi.") && !wolf.isValid(), out);
            assertEquals(2, s.pets("Ali").size());

            s.restart();
            list = s.said("join Ali", "wait 20", "sudo Ali pet list");
            assertTrue(list.contains("Sizning petlaringiz (2):") && !list.contains("Wolf"), list);
        }
    }

    @Test
    void levelupNeedsTheXpTableTotalAndBoostShowsEachState(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Ali", "wait 45", "pet give Ali wolf", "sudo Ali pet summon Wolf");
            PetData ali = s.pet("Ali", "Ali"), wolf = s.pet("Ali", "Wolf");
            String out = s.said("sudo Ali pet levelup", "sudo Ali pet levelup Wolf");
            assertTrue(out.contains("Foydalanish: /pet levelup <nomi>") && out.contains("Yetarli XP yo'q yoki max levelda."), out);
            // 100 XP reaches level 2, and the wolf's max health is expected to be 16 × 1.1 = 17.6.
            wolf.setXp(100);
            out = s.said("sudo Ali pet levelup wolf");
            assertTrue(out.contains("Wolf Level 2 ga ko'tarildi!"), out);
            assertEquals("Wolf [Lv.2]", name(s, wolf));
            assertEquals(16 * 1.1, s.entity(wolf).getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue(), 1e-9);
            // The same 100 XP fails for level 3, which needs 300 in all, so XP is compared against
            // a running total.
            assertTrue(s.said("sudo Ali pet levelup Wolf").contains("Yetarli XP yo'q"), "level 3 needs 300 XP in all");
            assertEquals(2, wolf.getLevel());
            // The starter at level 5 is refused even with 100,000 XP and stays at level 5.
            ali.setLevel(5);
            ali.setXp(100_000);
            assertTrue(s.said("sudo Ali pet levelup Ali").contains("Yetarli XP yo'q yoki max levelda."));
            assertEquals(5, ali.getLevel());

            out = s.said("sudo Ali pet boost");
            assertTrue(out.contains("Boost holati:") && out.contains(" - Ali: tayyor") && out.contains(" - Wolf: tayyor"), out);
            // With times one hour ahead, the boost status gives each pet its own line: Wolf is
            // active and the starter is cooling down.
            long hour = System.currentTimeMillis() + 3_600_000;
            wolf.setBoostExpiresAtMillis(hour);
            ali.setBoostCooldownUntilMillis(hour);
            out = s.said("sudo Ali pet boost");
            assertTrue(out.contains(" - Ali: cooldownda") && out.contains(" - Wolf: FAOL"), out);
        }
    }
}
