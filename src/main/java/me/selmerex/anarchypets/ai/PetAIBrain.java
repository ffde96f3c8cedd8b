package me.selmerex.anarchypets.ai;

import java.util.Random;
import java.util.UUID;

import me.selmerex.anarchypets.api.PetData;
import me.selmerex.anarchypets.storage.ConfigManager;

/**
 * "AI Brain" konsepsiyasini Minecraft ichida mantiqiy tizim sifatida
 * amalga oshiruvchi markaziy komponent.
 *
 * Haqiqiy neyron tarmoq emas - bu har bir petning "mood" va "loyalty"
 * stat qiymatlariga qarab qaror qabul qiluvchi qoidaviy tizim.
 */
public class PetAIBrain {

    private final ConfigManager configManager;
    private final Random random = new Random();

    public PetAIBrain(ConfigManager configManager) {
        this.configManager = configManager;
    }

    /** Pet o'lsa: sadoqat tushadi, kayfiyat pasayadi (10 dan past emas). */
    public void onPetDied(PetData data) {
        // setLoyalty clamps to 0..100, so a large penalty bottoms out at 0. Mood after a death
        // never drops below 10.
        data.setLoyalty(data.getLoyalty() - configManager.getDeathLoyaltyPenalty());
        data.setMood(Math.max(10, data.getMood() - 20));
    }

    /** Egasi petni tashlab ketsa: sadoqat va kayfiyat keskin tushadi. */
    public void onOwnerAbandonedPet(PetData data) {
        data.setLoyalty(data.getLoyalty() - configManager.getAbandonOwnerLoyaltyPenalty());
        // Abandonment can take mood all the way down to 0, unlike a death.
        data.setMood(Math.max(0, data.getMood() - 35));
    }

    /** PvP g'alabasiga hissa qo'shsa: sadoqat va kayfiyat oshadi. */
    public void onPvpWinAssist(PetData data) {
        data.setLoyalty(Math.min(100, data.getLoyalty() + configManager.getPvpWinLoyaltyBonus()));
        data.setMood(Math.min(100, data.getMood() + 5));
    }

    /** Pet oziqlantirilsa: kayfiyati oshadi. */
    public void onFed(PetData data) {
        data.setMood(Math.min(100, data.getMood() + 10));
    }

    public enum LoyaltyVerdict {
        /** Eski egasiga sadoqat saqlanadi. */
        STAYS_LOYAL_TO_OLD_OWNER,
        /** Yangi egasiga bog'lanadi. */
        BONDS_WITH_NEW_OWNER
    }

    /**
     * Egasiz qolgan petning notanish o'yinchi tomonidan davolanishga
     * javob qarorini chiqaradi. Yuqori sadoqat eski egaga sodiqlik
     * ehtimolini oshiradi.
     */
    public LoyaltyVerdict decideOnStrangerHeal(PetData data, UUID healerId) {
        // The last entry in the owner history is taken as the old owner. An empty history means
        // the healer always wins the pet.
        UUID oldOwner = data.getOwnerHistory().isEmpty() ? null : data.getOwnerHistory().get(data.getOwnerHistory().size() - 1);

        if (oldOwner == null) {
            return LoyaltyVerdict.BONDS_WITH_NEW_OWNER;
        }

        int basePercent = configManager.getOldOwnerRecognitionChancePercent();
        // Pet qancha sodiq bo'lsa, eski egasini "taniy olish" ehtimoli shuncha yuqori (5..95% oralig'ida).
        double loyaltyModifier = (data.getLoyalty() - 50.0) * 0.4;
        // Example: with a base of 50 and loyalty 100, the modifier is +20, giving 70%. Loyalty 0
        // gives 30%. The result is always clamped to 5..95.
        int finalPercent = (int) Math.round(Math.max(5.0, Math.min(95.0, basePercent + loyaltyModifier)));

        // nextInt(100) yields 0..99, so finalPercent p succeeds with probability p/100.
        boolean staysLoyal = random.nextInt(100) < finalPercent;
        return staysLoyal ? LoyaltyVerdict.STAYS_LOYAL_TO_OLD_OWNER : LoyaltyVerdict.BONDS_WITH_NEW_OWNER;
    }

    /**
     * StaysLoyal natijasi chiqqanda chaqiriladi: petni eski egasiga
     * qaytaradi va sadoqatini oshiradi.
     */
    public void honestlyReturnToOldOwner(PetData data) {
        // This is meant for after a STAYS_LOYAL_TO_OLD_OWNER verdict, which is only produced when
        // the history is non-empty.
        UUID oldOwner = data.getOwnerHistory().isEmpty() ? null : data.getOwnerHistory().get(data.getOwnerHistory().size() - 1);
        data.setOwnerId(oldOwner);
        data.setOwnerless(false);
        data.setLoyalty(Math.min(100, data.getLoyalty() + 10));
    }

    /**
     * BondsWithNew natijasi chiqqanda chaqiriladi: pet yangi egasiga
     * ko'chadi. Sadoqat boshlang'ich qiymatdan pastroq o'rnatiladi.
     */
    public void bondWithNewOwner(PetData data, UUID newOwnerId) {
        data.setOwnerId(newOwnerId);
        data.setOwnerless(false);
        // Example: a starting loyalty of 100 gives the new owner 60. setOwnerId also appends the
        // new owner to the history.
        data.setLoyalty(configManager.getStartingLoyalty() * 0.6);
        data.setMood(configManager.getStartingMood());
    }

    /** Mood va loyalty'ga qarab ko'rinadigan holat iboralari. */
    public String describeMood(PetData data) {
        // Thresholds are checked from the highest down, so each band is inclusive at its lower
        // bound.
        double mood = data.getMood();
        if (mood >= 80) return "Xursand";
        if (mood >= 55) return "Xotirjam";
        if (mood >= 30) return "Xavotirli";
        return "Ranjigan";
    }

    public String describeLoyalty(PetData data) {
        double l = data.getLoyalty();
        if (l >= 80) return "To'liq sodiq";
        if (l >= 50) return "Sodiq";
        if (l >= 25) return "Ishonchsiz";
        return "Sovuq";
    }
}
