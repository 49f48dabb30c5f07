package dev.vellelio.core.boss;

import java.util.Arrays;

/**
 * The sky follows the phase.
 *
 * One weight per mood, walked toward the phase's mood each tick; a kill turns
 * the sky to dawn for a while.
 */
public final class OriginSkyState {
    /** The sky's moods. */
    public enum Mood {
        /** Phase one. */
        CLEAR,
        /** Phase two. */
        AURORA,
        /** Phase three. */
        ECLIPSE,
        /** After the kill. */
        DAWN
    }

    /** Ticks for a full fade from one mood to another: 2 seconds. */
    public static final int FADE_TICKS = 40;
    /** How long the dawn lasts after the kill: two minutes. */
    public static final int DAWN_TICKS = 2_400;

    /**
     * Weights are not normalised. If the target changes mid-fade, two falling weights and one
     * rising one can sum below one.
     */
    private final float[] weight = {1, 0, 0, 0};
    /**
     * MIN_VALUE keeps now < dawnUntil false until the first kill.
     */
    private long dawnUntil = Long.MIN_VALUE;
    private Mood target = Mood.CLEAR;

    /** Which mood the sky wants now. A kill outranks the phase. */
    public Mood aim(int phase, boolean dying, long now) {
        if (dying) {
            // Every dying tick pushes the end forward, so dawn lasts DAWN_TICKS past the last such
            // tick.
            dawnUntil = now + DAWN_TICKS;
        }
        if (now < dawnUntil) {
            return Mood.DAWN;
        }
        return switch (phase) {
            case 2 -> Mood.AURORA;
            case 3 -> Mood.ECLIPSE;
            default -> Mood.CLEAR;
        };
    }

    public void tick(int phase, boolean dying, long now) {
        target = aim(phase, dying, now);
        float step = 1.0f / FADE_TICKS;
        for (Mood m : Mood.values()) {
            float goal = m == target ? 1 : 0;
            float w = weight[m.ordinal()];
            // Moves 1/40 per tick and stops exactly at the goal.
            weight[m.ordinal()] = w < goal ? Math.min(goal, w + step) : Math.max(goal, w - step);
        }
    }

    public float weight(Mood m) {
        return weight[m.ordinal()];
    }

    public Mood target() {
        return target;
    }

    /** Snap to a clear sky. */
    public void clear() {
        Arrays.fill(weight, 0f);
        weight[Mood.CLEAR.ordinal()] = 1;
        this.dawnUntil = Long.MIN_VALUE;
        this.target = Mood.CLEAR;
    }
}
