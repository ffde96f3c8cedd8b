/*
 * Tests the main pet menu and the token shop by opening them for a player and reading inventory
 * dumps, where each line gives slot, item, amount, name and lore parts. Clicking a pet icon
 * summons the pet or sends it back, while an injured pet's icon and the holder icon do nothing. An
 * injury ends once the full-recovery day is reached. The shop prices each type by rarity and takes
 * payment only from tagged tokens.
 */
package me.selmerex.anarchypets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Objects;

import me.selmerex.anarchypets.api.PetData;
import me.selmerex.anarchypets.api.PetType;

import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GuiShopTest {

    @Test
    void mainGuiShowsPetsHolderAndShopAndAClickSummonsOrSendsBack(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Ali", "wait 45", "pet give Ali wolf");
            PetData ali = s.pet("Ali", "Ali"), wolf = s.pet("Ali", "Wolf");
            // Set directly so that the wolf's icon shows the healing state without the wolf having
            // to die.
            wolf.setInjured(true);
            wolf.setInjuredAtMillis(System.currentTimeMillis());
            String gui = s.said("sudo Ali pet", "inv Ali");
            // The starter pet fills slot 0, with its level, XP to the next level, loyalty, mood
            // and mode in the lore.
            assertTrue(gui.contains("0 PLAYER_HEAD x1 \"Ali (Mini-Sen)\" | Level: 1/5 | XP: 0 (keyingisiga: 100)"
                    + " | Sadoqat: 100% (To'liq sodiq) | Kayfiyat: Xotirjam | Rejim: Passive | Bosib chaqiring"), gui);
            assertTrue(gui.contains("1 WOLF_SPAWN_EGG x1 \"Wolf (Wolf)\" | Level: 1/10") && gui.contains("Davolanmoqda..."), gui);
            assertTrue(gui.contains("49 NETHER_STAR x1 \"Pet Holder: Level 1\" | Slotlar: 1"), gui);
            assertTrue(gui.contains("53 EMERALD x1 \"Token Do'koni\""), gui);

            // A click on the starter summons it, and its lore switches to the send-back hint.
            gui = s.said("click Ali 0", "wait 1", "inv Ali");
            assertTrue(gui.contains("[Ali] [AnarchyPets] Ali chaqirildi!") && gui.contains("Chaqirilgan - bosib qaytaring"), gui);
            assertTrue(s.entity(ali).isValid());
            // an injured pet's icon does not summon it; the holder info is no button
            s.run("click Ali 1", "click Ali 49");
            assertFalse(s.plugin().getPetManager().isSpawned(wolf));
            // A second click on the same icon sends the pet back.
            gui = s.said("click Ali 0", "wait 1", "inv Ali");
            assertTrue(gui.contains("Ali qaytarildi.") && gui.contains("Bosib chaqiring"), gui);
            assertFalse(s.plugin().getPetManager().isSpawned(ali));
            assertTrue(Arrays.stream(s.player("Ali").getInventory().getContents()).allMatch(Objects::isNull),
                    "GUI clicks are cancelled, nothing leaves the GUI");

            // a day short of ai.rehab.full-recovery-day (7) the wolf is still injured, on the day it is healed
            long day = 24L * 3600 * 1000;
            // Six days is less than seven, so the recovery check returns early and the wolf stays
            // injured.
            wolf.setInjuredAtMillis(System.currentTimeMillis() - 6 * day);
            s.run("wait 25");
            assertTrue(wolf.isInjured());
            // At exactly seven days the elapsed time is no longer below the limit, so the next
            // tick clears the injury and the click then summons the wolf.
            wolf.setInjuredAtMillis(System.currentTimeMillis() - 7 * day);
            assertTrue(s.said("wait 25", "click Ali 1").contains("Wolf chaqirildi!"));
            assertFalse(wolf.isInjured());

            // The emerald in slot 53 opens the shop.
            assertTrue(s.said("click Ali 53", "wait 1", "inv Ali").contains("inventory Token Do'koni"));
        }
    }

    @Test
    void shopSellsEachTypeForItsRarityPriceInTokensOnly(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Ali", "wait 45");
            String shop = s.said("sudo Ali pet buy", "inv Ali");
            // Prices follow rarity: BOSS 512, RARE 128, UNCOMMON 64 and COMMON 32, and the starter
            // type is not for sale.
            assertTrue(shop.contains("0 WARDEN_SPAWN_EGG x1 \"Warden (BOSS)\" | Narxi: 512 Token"), shop);
            assertTrue(shop.contains("\"Iron Golem (RARE)\" | Narxi: 128 Token"), shop);
            assertTrue(shop.contains("\"Axolotl (UNCOMMON)\" | Narxi: 64 Token"), shop);
            assertTrue(shop.contains("20 HUSK_SPAWN_EGG x1 \"Husk (COMMON)\" | Narxi: 32 Token"), shop);
            assertTrue(shop.contains("\"Sizning Tokenlaringiz: 0\"") && !shop.contains("Mini-Sen"), shop);

            // Untagged crystals are ignored, so 64 of them still leave the balance short of 32.
            s.run("give Ali prismarine_crystals 64 anarchypets:is_token=0b");
            assertTrue(s.said("click Ali 20").contains("[Ali] [AnarchyPets] Tokeningiz yetarli emas! Kerak: 32"),
                    "crystals without is_token = 1 are no tokens");
            assertEquals(1, s.pets("Ali").size());

            // Two tagged stacks of 20 make 40. The 32-token purchase empties slot 1 and takes 12
            // from slot 2, leaving 8, while the 64 untagged crystals in slot 0 stay.
            s.run("give Ali prismarine_crystals 20 anarchypets:is_token=1b", "give Ali prismarine_crystals 20 anarchypets:is_token=1b");
            shop = s.said("click Ali 20", "wait 1", "inv Ali");
            assertTrue(shop.contains("Husk sotib olindi!") && shop.contains("\"Sizning Tokenlaringiz: 8\""), shop);
            // The bought husk is added after the starter.
            assertEquals(PetType.HUSK, s.pets("Ali").get(1).getType());
            ItemStack[] inv = s.player("Ali").getInventory().getContents();
            assertEquals(64, inv[0].getAmount());
            assertNull(inv[1]);
            assertEquals(8, inv[2].getAmount());

            // Eight tokens fall short of 32, so no pet is added and no tokens are taken.
            assertTrue(s.said("click Ali 20").contains("Kerak: 32"));
            assertEquals(2, s.pets("Ali").size());
            assertEquals(8, inv[2].getAmount());
        }
    }
}
