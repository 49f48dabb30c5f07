/*
 * Enumerates the sky metals, each serialized as its constant name lowercased, with byId mapping
 * that text back.
 */
package dev.vellelio.core.sky;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.util.StringRepresentable;

/**
 * The sky metals.
 */
public enum SkyMetal implements StringRepresentable {
    METEORIC_IRON,
    STARSTEEL;

    /** The lowercase registry-style id ({@code meteoric_iron} / {@code starsteel}). */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String getSerializedName() {
        return id();
    }

    /**
     * Matches exactly, so "STARSTEEL" or an unknown id yields an empty Optional.
     */
    public static Optional<SkyMetal> byId(String id) {
        for (SkyMetal m : values()) {
            if (m.id().equals(id)) return Optional.of(m);
        }
        return Optional.empty();
    }
}
