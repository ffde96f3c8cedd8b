// Part of the stand-in for the Paper server/API (see README): not the real Paper code.
package org.bukkit.persistence;

/** A type of value a PersistentDataContainer holds. */
public final class PersistentDataType<P, C> {

    public static final PersistentDataType<Byte, Byte> BYTE = new PersistentDataType<>(Byte.class);
    public static final PersistentDataType<String, String> STRING = new PersistentDataType<>(String.class);

    private final Class<C> complexType;

    @SuppressWarnings("unchecked")
    private PersistentDataType(Class<?> type) {
        this.complexType = (Class<C>) type;
    }

    public Class<C> getComplexType() {
        return complexType;
    }
}
