/*
 * Holds the whole mutable state of one pet: identity, owner, progression, the 0..100 loyalty and
 * mood stats, combat mode and owner history. It also holds the timestamps behind the injury,
 * boost, abandonment, ownerless and feeding states. The short constructor builds a fresh level-1
 * pet with default stats, and the full constructor restores every field as given. Most accessors
 * are plain, but setLoyalty and setMood clamp, setOwnerId extends the owner history, and isFed,
 * isBoostActive and isMaxLevel derive their answers from the clock or the type.
 */
package me.selmerex.anarchypets.api;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;

/**
 * Bitta petga tegishli barcha ma'lumotlar (statlar, o'lim/tashlab ketish
 * holati, AI "kayfiyati", o'lchami va h.k.) shu obyektda saqlanadi.
 * Bir egaga bir nechta pet bo'lganida har biri uchun alohida PetData
 * obyekti yaratiladi.
 */
public class PetData {

    private UUID petId;
    private UUID ownerId; // hozirgi faol egasi; null bo'lishi mumkin
    private PetType type;
    private String customName; // petning nomi (default type.getSafeName())
    /**
     * Starts at 1; isMaxLevel compares it against a cap of 5 for starter types and 10 for all
     * others.
     */
    private int level;
    /**
     * Raw experience; addXp only accumulates it, and nothing in this class turns it into levels.
     */
    private long xp;
    private double scale; // petning o'lchami
    /**
     * The 0..100 range is enforced only by setLoyalty; both constructors assign loyalty directly.
     */
    private double loyalty; // 0..100
    private double mood; // 0..100 AI "kayfiyati"
    private PetMode mode;

    // Petning egalari tarixi (oxirgisi - eng so'nggi egasi).
    private final List<UUID> ownerHistory;

    // ---- O'lim/abandon holati ----
    private boolean injured;
    /**
     * Epoch milliseconds, like every Millis field here; a fresh pet holds 0 in each of them.
     */
    private long injuredAtMillis; // qachon jarohatlangan
    /**
     * Null until a death is recorded.
     */
    private DeathCause lastDeathCause;
    /**
     * isBoostActive compares this against the current clock, so a boost ends on its own once the
     * time passes and no flag has to be reset.
     */
    private long boostExpiresAtMillis; // vaqtinchalik kuchaytirish tugash vaqti
    private long boostCooldownUntilMillis; // qayta-ishlatish bloki tugash vaqti

    // O'zidan o'zi o'lishlar vaqtlari ro'yxati.
    private final List<Long> recentSelfInflictedDeaths;

    // ---- Abandon (tashlab ketish) holati ----
    private boolean abandoned; // egasi tomonidan tashlab ketilgan
    private long abandonedAtMillis;

    // Pet egasiz qolganini va qachondan beri egasiz ekanini bildiradi.
    private boolean ownerless;
    private long unclaimedSinceMillis;

    // ---- Ochlik/oziqlanish tizimi ----
    private boolean fed;
    /**
     * Feeding counts only while fed is true and the clock is still before this time; see isFed.
     */
    private long fedUntilMillis;

    // Pet holderdagi slot indeksi (-1 = hech qaysi slotda emas).
    private int holderSlot;

    // Pet o'lgan joyning koordinatasi.
    private Location deathLocation;

    /**
     * Stored in lastDeathCause to tell PvP, self-inflicted and other deaths apart.
     */
    public enum DeathCause {
        /** PvP natijasidagi o'lim. */
        PVP,
        /** O'zi sabab bo'lgan o'lim. */
        SELF_INFLICTED,
        /** Boshqa sababli o'lim. */
        ENVIRONMENT
    }

    /**
     * The custom name is taken from type.getSafeName(), so type must not be null here.
     */
    public PetData(UUID petId, UUID ownerId, PetType type) {
        this.petId = petId;
        this.ownerId = ownerId;
        this.type = type;
        this.customName = type.getSafeName();
        this.level = 1;
        this.xp = 0L;
        this.scale = 0.4; // bola shakli 40% kattalikda boshlanadi
        this.loyalty = 100.0;
        this.mood = 75.0;
        this.mode = PetMode.PASSIVE;
        this.ownerHistory = new ArrayList<>();
        // A pet created without an owner starts with an empty history, which makes
        // PetAIBrain.decideOnStrangerHeal return BONDS_WITH_NEW_OWNER for it.
        if (ownerId != null) {
            this.ownerHistory.add(ownerId);
        }
        this.injured = false;
        this.injuredAtMillis = 0L;
        this.lastDeathCause = null;
        this.boostExpiresAtMillis = 0L;
        this.boostCooldownUntilMillis = 0L;
        this.recentSelfInflictedDeaths = new ArrayList<>();
        this.abandoned = false;
        this.abandonedAtMillis = 0L;
        this.ownerless = false;
        this.unclaimedSinceMillis = 0L;
        this.fed = false;
        this.fedUntilMillis = 0L;
        // -1 marks a pet that is in no holder slot; deathLocation stays null, since neither
        // constructor sets it.
        this.holderSlot = -1;
    }

    /**
     * Hamma maydonlarni to'liq qurish uchun konstruktor.
     */
    public PetData(UUID petId, UUID ownerId, PetType type, String customName, int level, long xp, double scale,
                   double loyalty, double mood, PetMode mode, List<UUID> ownerHistory, boolean injured,
                   long injuredAtMillis, DeathCause lastDeathCause, long boostExpiresAtMillis,
                   long boostCooldownUntilMillis, List<Long> recentSelfInflictedDeaths, boolean abandoned,
                   long abandonedAtMillis, boolean ownerless, long unclaimedSinceMillis, boolean fed,
                   long fedUntilMillis, int holderSlot) {
        // Every value is stored as passed, with no clamping or range check, unlike setLoyalty and
        // setMood.
        this.petId = petId;
        this.ownerId = ownerId;
        this.type = type;
        this.customName = customName;
        this.level = level;
        this.xp = xp;
        this.scale = scale;
        this.loyalty = loyalty;
        this.mood = mood;
        this.mode = mode;
        // A null list is replaced by a new empty one, so the getters and setOwnerId never see
        // null. A non-null list is stored as is, not copied, so later changes made by the caller
        // show up here.
        this.ownerHistory = ownerHistory != null ? ownerHistory : new ArrayList<>();
        this.injured = injured;
        this.injuredAtMillis = injuredAtMillis;
        this.lastDeathCause = lastDeathCause;
        this.boostExpiresAtMillis = boostExpiresAtMillis;
        this.boostCooldownUntilMillis = boostCooldownUntilMillis;
        // Same null fallback and direct storage as the owner history.
        this.recentSelfInflictedDeaths = recentSelfInflictedDeaths != null ? recentSelfInflictedDeaths : new ArrayList<>();
        this.abandoned = abandoned;
        this.abandonedAtMillis = abandonedAtMillis;
        this.ownerless = ownerless;
        this.unclaimedSinceMillis = unclaimedSinceMillis;
        this.fed = fed;
        this.fedUntilMillis = fedUntilMillis;
        this.holderSlot = holderSlot;
    }

    // ============ GETTER / SETTER ============

    public UUID getPetId() { return petId; }
    public void setPetId(UUID petId) { this.petId = petId; }

    public UUID getOwnerId() { return ownerId; }
    /**
     * Appends the owner only when it is non-null and differs from the last entry. With history
     * [A], setOwnerId(A) leaves it unchanged and setOwnerId(B) gives [A, B]. setOwnerId(null) then
     * clears the current owner but keeps [A, B], and setOwnerId(A) afterwards gives [A, B, A].
     */
    public void setOwnerId(UUID ownerId) {
        this.ownerId = ownerId;
        if (ownerId != null && (ownerHistory.isEmpty() || !ownerHistory.get(ownerHistory.size() - 1).equals(ownerId))) {
            ownerHistory.add(ownerId);
        }
    }

    public PetType getType() { return type; }
    public void setType(PetType type) { this.type = type; }

    public String getCustomName() { return customName; }
    public void setCustomName(String customName) { this.customName = customName; }

    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }

    public long getXp() { return xp; }
    public void setXp(long xp) { this.xp = xp; }
    public void addXp(long amount) { this.xp += amount; }

    public double getScale() { return scale; }
    public void setScale(double scale) { this.scale = scale; }

    public double getLoyalty() { return loyalty; }
    /**
     * Clamps to 0..100, so PetAIBrain can subtract a penalty without its own floor check: loyalty
     * 12 minus a penalty of 20 stores 0.
     */
    public void setLoyalty(double loyalty) { this.loyalty = Math.max(0, Math.min(100, loyalty)); }

    public double getMood() { return mood; }
    /**
     * Same clamp as loyalty: a mood of 95 plus 10 stores 100, and 5 minus 35 stores 0.
     */
    public void setMood(double mood) { this.mood = Math.max(0, Math.min(100, mood)); }

    public PetMode getMode() { return mode; }
    public void setMode(PetMode mode) { this.mode = mode; }

    /**
     * Returns the live list, not a copy; PetAIBrain reads its last element as the previous owner.
     */
    public List<UUID> getOwnerHistory() { return ownerHistory; }

    public boolean isInjured() { return injured; }
    public void setInjured(boolean injured) { this.injured = injured; }

    public long getInjuredAtMillis() { return injuredAtMillis; }
    public void setInjuredAtMillis(long injuredAtMillis) { this.injuredAtMillis = injuredAtMillis; }

    public DeathCause getLastDeathCause() { return lastDeathCause; }
    public void setLastDeathCause(DeathCause lastDeathCause) { this.lastDeathCause = lastDeathCause; }

    public long getBoostExpiresAtMillis() { return boostExpiresAtMillis; }
    public void setBoostExpiresAtMillis(long boostExpiresAtMillis) { this.boostExpiresAtMillis = boostExpiresAtMillis; }

    public long getBoostCooldownUntilMillis() { return boostCooldownUntilMillis; }
    public void setBoostCooldownUntilMillis(long boostCooldownUntilMillis) { this.boostCooldownUntilMillis = boostCooldownUntilMillis; }

    public boolean isBoostActive() { return System.currentTimeMillis() < boostExpiresAtMillis; }

    /**
     * Also the live list; nothing in this class trims old entries.
     */
    public List<Long> getRecentSelfInflictedDeaths() { return recentSelfInflictedDeaths; }

    public boolean isAbandoned() { return abandoned; }
    public void setAbandoned(boolean abandoned) { this.abandoned = abandoned; }

    public long getAbandonedAtMillis() { return abandonedAtMillis; }
    public void setAbandonedAtMillis(long abandonedAtMillis) { this.abandonedAtMillis = abandonedAtMillis; }

    public boolean isOwnerless() { return ownerless; }
    public void setOwnerless(boolean ownerless) { this.ownerless = ownerless; }

    public long getUnclaimedSinceMillis() { return unclaimedSinceMillis; }
    public void setUnclaimedSinceMillis(long unclaimedSinceMillis) { this.unclaimedSinceMillis = unclaimedSinceMillis; }

    /**
     * Both conditions must hold: with fed true and fedUntilMillis already past, this returns false
     * even though the stored flag stays true.
     */
    public boolean isFed() { return fed && System.currentTimeMillis() < fedUntilMillis; }
    public void setFed(boolean fed) { this.fed = fed; }

    public long getFedUntilMillis() { return fedUntilMillis; }
    public void setFedUntilMillis(long fedUntilMillis) { this.fedUntilMillis = fedUntilMillis; }

    public int getHolderSlot() { return holderSlot; }
    public void setHolderSlot(int holderSlot) { this.holderSlot = holderSlot; }

    public Location getDeathLocation() { return deathLocation; }
    public void setDeathLocation(Location deathLocation) { this.deathLocation = deathLocation; }

    /**
     * Pet o'z turi uchun maksimal levelga yetganini tekshiradi.
     */
    public boolean isMaxLevel() {
        // starter uchun CAP=5, qolganlari uchun CAP=10
        int cap = type.isStarter() ? 5 : 10;
        // A starter at level 5 and any other type at level 10 both report true, and levels above
        // the cap count as max too.
        return level >= cap;
    }
}
