package dev.vellelio.core.wayshrine;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * What the pillar is now: a ruin, restored, or lit. An unknown id reads as RUIN.
 */
public enum WayshrinePhase implements StringRepresentable {
    RUIN, RESTORED, LIT;

    private final String id;

    WayshrinePhase() {
        // Ids are the lowercase names, e.g. LIT becomes "lit".
        this.id = name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String getSerializedName() { return id; }

    public static WayshrinePhase byId(String id) {
        for (WayshrinePhase phase : values()) {
            if (phase.id.equals(id)) return phase;
        }
        // A null or unknown id reads as RUIN, so a bad saved phase falls back to a ruin.
        return RUIN;
    }
}
