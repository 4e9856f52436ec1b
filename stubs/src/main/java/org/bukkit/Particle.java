// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit;

public enum Particle {
    SMOKE, LARGE_SMOKE, FLAME, SMALL_FLAME, SOUL_FIRE_FLAME, SOUL, END_ROD, ELECTRIC_SPARK, EXPLOSION_EMITTER,
    DRAGON_BREATH(Float.class);

    private final Class<?> dataType;

    Particle() {
        this(Void.class);
    }

    Particle(Class<?> dataType) {
        this.dataType = dataType;
    }

    public Class<?> getDataType() {
        return dataType;
    }

    /** The server refuses particle data of the wrong type, and missing data where some is needed. */
    public void checkData(Object data) {
        if (dataType == Void.class ? data != null : !dataType.isInstance(data)) {
            throw new IllegalArgumentException("data for " + this + " should be " + dataType + " got " + data);
        }
    }
}
