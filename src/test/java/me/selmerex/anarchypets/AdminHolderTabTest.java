/*
 * Checks the admin commands, the pet holder upgrades and tab completion by running console and
 * player commands on a scripted test server and matching the printed lines. Give, take, level and
 * reload work from the console and for ops, and a non-op gets one refusal per attempt. Holder
 * levels cost tokens that double at each level, up to level five. Completions depend on the
 * argument position and on whether the sender is an op.
 */
package me.selmerex.anarchypets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Objects;

import me.selmerex.anarchypets.api.PetData;

import org.bukkit.ChatColor;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdminHolderTabTest {

    @Test
    void adminGivesTakesSetsLevelsAndReloadsAndNonOpsAreRefused(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Ali", "join Bob", "wait 45");
            // Each failure prints its own reason: Zed is not online, dragonfly is no pet type, and
            // a missing type prints the usage.
            String out = s.said("pet give Ali wolf", "pet give Zed wolf", "pet give Ali dragonfly", "pet give Ali");
            assertTrue(out.contains("[AnarchyPets] Ali ga Wolf berildi.") && out.contains("[Ali] [AnarchyPets] Sizga Wolf berildi!"), out);
            assertTrue(out.contains("O'yinchi online emas: Zed") && out.contains("Noma'lum pet turi: dragonfly"), out);
            assertTrue(out.contains("Foydalanish: /pet give <o'yinchi> <pet>"), out);
            // Ali's starter pet plus the one wolf, since none of the failed gives added a pet.
            assertEquals(2, s.pets("Ali").size());

            s.run("sudo Ali pet summon Wolf");
            PetData wolf = s.pet("Ali", "Wolf");
            LivingEntity wolfEntity = s.entity(wolf);
            // The level is clamped to the wolf's maximum of 10, and the live entity's name tag
            // follows at once.
            assertTrue(s.said("pet level set Ali Wolf 99").contains("Wolf levi endi: 10"));
            assertEquals("Wolf [Lv.10]", ChatColor.stripColor(wolfEntity.getCustomName()));
            // Subtracting 20 from 10 clamps at 1, and adding 99 to the starter clamps at its
            // maximum of 5; the lowercase "wolf" still matches, so name lookup ignores case.
            out = s.said("pet level add Ali wolf -20", "pet level add Ali Ali 99");
            assertTrue(out.contains("Wolf levi endi: 1") && out.contains("Ali levi endi: 5"), out);
            // An offline player, an unknown pet, a non-number, an unknown action and a missing
            // value each fail without touching the level.
            out = s.said("pet level set Zed Wolf 3", "pet level set Ali Nope 3", "pet level set Ali Wolf x",
                    "pet level put Ali Wolf 3", "pet level set Ali Wolf");
            assertTrue(out.contains("O'yinchi online emas: Zed") && out.contains("Pet topilmadi: Nope"), out);
            assertTrue(out.contains("Raqam noto'g'ri: x") && out.contains("level set yoki level add ishlating."), out);
            assertTrue(out.contains("Foydalanish: /pet level <set|add> <o'yinchi> <pet_nomi> <qiymat>") && wolf.getLevel() == 1, out);

            out = s.said("sudo Bob pet give Bob wolf", "sudo Bob pet take Ali Wolf", "sudo Bob pet level set Ali Wolf 5");
            // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus
            // one is the exact count of refusals, one per command.
            assertEquals(3, out.split("\\[Bob\\] \\[AnarchyPets\\] Sizda ruxsat yo'q\\.", -1).length - 1, out);
            assertEquals(1, s.pets("Bob").size());
            assertEquals(1, wolf.getLevel());
            // Once Bob is op his take succeeds, so the console's later take of the same wolf finds
            // nothing, and the taken wolf's entity is no longer valid.
            out = s.said("op Bob", "sudo Bob pet take Ali Wolf", "pet take Ali Wolf", "pet take Zed Wolf", "pet take Ali");
            assertTrue(out.contains("[Bob] [AnarchyPets] Wolf Ali dan olib qo'yildi.") && out.contains("[Ali] [AnarchyPets] Sizning Wolf petingiz olib qo'yildi."), out);
            assertTrue(out.contains("Pet topilmadi: Wolf") && out.contains("O'yinchi online emas: Zed"), out);
            assertTrue(out.contains("Foydalanish: /pet take <o'yinchi> <pet_nomi>") && !wolfEntity.isValid(), out);
            assertEquals(1, s.pets("Ali").size());

            // The new prefix appears in both console and player messages right after the reload.
            s.configure("messages.prefix", "&a[Pets] ");
            out = s.said("pet reload", "sudo Ali pet list");
            assertTrue(out.contains("[Pets] config.yml qayta yuklandi.") && out.contains("[Ali] [Pets] Sizning petlaringiz (1):"), out);
        }
    }

    @Test
    void holderShowsLevelSlotsAndCostAndUpgradesForTokensUpToTheMaximum(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Ali", "wait 45");
            // With no tokens, the holder is at level 1 with one slot, and the upgrade is refused
            // at its 64-token price.
            String out = s.said("sudo Ali petholder", "sudo Ali ph upgrade");
            assertTrue(out.contains("[Ali] [AnarchyPets] Pet Holder - Level 1/5") && out.contains("[Ali] Ochilgan slotlar: 1"), out);
            assertTrue(out.contains("[Ali] Keyingi levelga: 64 Token (/ph upgrade)") && out.contains("Tokeningiz yetarli emas! Kerak: 64"), out);

            // Only prismarine crystals tagged is_token=1b count as tokens.
            s.run("give Ali prismarine_crystals 1000 anarchypets:is_token=1b");
            out = s.said("sudo Ali ph upgrade", "sudo Ali ph");
            assertTrue(out.contains("Pet Holder Level 2 ga oshirildi!") && out.contains("Keyingi levelga: 128 Token"), out);
            // Costs double at each step (64, 128, 256 and 512), so four upgrades reach level 5 and
            // the fifth is refused.
            out = s.said("sudo Ali ph upgrade", "sudo Ali ph upgrade", "sudo Ali ph upgrade", "sudo Ali ph", "sudo Ali ph upgrade");
            assertTrue(out.contains("Pet Holder Level 5 ga oshirildi!") && out.contains("Pet Holder - Level 5/5"), out);
            assertTrue(out.contains("Ochilgan slotlar: 5") && out.contains("[Ali] Maksimal levelga yetdingiz!"), out);
            assertTrue(out.contains("Siz allaqachon maksimal levelda."), out);
            // Exactly 960 tokens are taken, leaving 40, and the refused upgrade costs nothing.
            assertEquals(1000 - 64 - 128 - 256 - 512, Arrays.stream(s.player("Ali").getInventory().getContents())
                    .filter(Objects::nonNull).mapToInt(ItemStack::getAmount).sum());
        }
    }

    @Test
    void tabCompletesSubCommandsPetNamesModesPlayersAndTypes(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Ali", "join Bob", "op Bob", "wait 45", "pet give Ali wolf");
            // A non-op sees only the player subcommands, including the aliases s and evac, while
            // an op also gets the four admin ones.
            String all = "completions: summon s dismiss d ride name mode fly target list tame buy sethome evacuate evac heal return release levelup boost";
            assertEquals(all, s.said("tab Ali pet "));
            assertEquals(all + " give take level reload", s.said("tab Bob pet "));
            // Prefixes match without regard to case, so "S" brings up summon, s and sethome.
            assertEquals("completions: summon s sethome", s.said("tab Ali pet S"));
            // After summon come the player's pet names, and after a mode's pet name come the three
            // modes.
            assertEquals("completions: Ali Wolf", s.said("tab Ali pet summon "));
            assertEquals("completions: passive aggressive support", s.said("tab Ali pet mode Ali "));
            assertEquals("completions: Ali Bob", s.said("tab Bob pet give "));
            // Type names are listed in upper case and filtered by the typed prefix, so a prefix
            // that matches nothing yields an empty list.
            assertEquals("completions: WARDEN WITHER WOLF WITHER_SKELETON", s.said("tab Bob pet give Ali w"));
            assertEquals("completions: ", s.said("tab Bob pet give Ali sta"));
            // Take and level add complete from the target player's own pets.
            assertEquals("completions: Wolf", s.said("tab Bob pet take Ali w"));
            assertEquals("completions: set add", s.said("tab Bob pet level "));
            assertEquals("completions: Wolf", s.said("tab Bob pet level add Ali W"));
            // The holder command offers only upgrade, and nothing after it.
            assertEquals("completions: upgrade", s.said("tab Ali ph "));
            assertEquals("completions: ", s.said("tab Ali petholder upgrade "));
        }
    }
}
