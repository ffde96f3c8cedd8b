package me.selmerex.anarchypets.api;

/**
 * Petning jangdagi xatti-harakat rejimi.
 *
 * - PASSIVE: Faqat egasiga buff/heal beradi, dushmanga birinchi bo'lib urmaydi.
 * - AGGRESSIVE: Dushman yaqinlashishi bilan unga o'zi hujum qiladi.
 * - SUPPORT: AGGRESSIVE kabi urushadi, lekin egasi kritik holatga tushsa
 *   Emergency Rescue rejimiga o'tadi.
 */
public enum PetMode {
    PASSIVE("Passive", "Faqat egasiga buff/heal beradi, dushmanga birinchi bo'lib urmaydi.", false),
    AGGRESSIVE("Aggressive", "Dushman yaqinlashishi bilan avtomatik unga hujum qiladi.", false),
    /**
     * SUPPORT is the only mode with rescueCapable set to true.
     */
    SUPPORT("Support", "Aggressive kabi urushadi, lekin egasi kritik HP'ga tushganda hammasini tashlab Emergency Rescue rejimiga o'tadi.", true);

    private final String displayName;
    private final String description;
    private final boolean rescueCapable;

    PetMode(String displayName, String description, boolean rescueCapable) {
        this.displayName = displayName;
        this.description = description;
        this.rescueCapable = rescueCapable;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public boolean isRescueCapable() {
        return rescueCapable;
    }

    /**
     * This matches the constant name case-insensitively, not the display name. It returns null for
     * null or unknown input, so callers must handle null.
     */
    public static PetMode fromString(String value) {
        if (value == null) return null;
        for (PetMode mode : values()) {
            if (mode.name().equalsIgnoreCase(value)) return mode;
        }
        return null;
    }
}
