/*
 * A fixed set of built-in kinds whose ids are their lowercase names, such as forest_ring. byType
 * does a linear match and returns FOREST_RING for null, empty or any unknown id.
 */
package dev.vellelio.core.wayshrine;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * The built-in Wayshrine kinds; an unknown type falls back to FOREST_RING.
 */
public enum WayshrineKind implements StringRepresentable {
    FOREST_RING, STEPPE_STONES, SWAMP_ALTAR, DESERT_ARCH,
    MOUNTAIN_SPIRE, WIND_SHRINE, REEF_ALTAR, VOLCANIC_RING;

    private final String id;

    WayshrineKind() {
        this.id = name().toLowerCase(Locale.ROOT);
    }

    public String id() { return id; }

    @Override
    public String getSerializedName() { return id; }

    public static WayshrineKind byType(String id) {
        for (WayshrineKind kind : values()) {
            if (kind.id.equals(id)) return kind;
        }
        return FOREST_RING;
    }
}
