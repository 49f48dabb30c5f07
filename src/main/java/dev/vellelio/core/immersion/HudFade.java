package dev.vellelio.core.immersion;

/**
 * The goal HUD's fade rules.
 *
 * <p>{@link Mode#FADE} shows the HUD at full strength while the key is held;
 * otherwise it shows for a window after it was shown or after the key was
 * released, fading out over the window's last {@link #FADE_OUT_MS}.
 *
 * <p>{@link Mode#ALWAYS}/{@link Mode#NEVER} are the fade-less modes: the
 * line simply is there, or is not.
 */
public final class HudFade {
    /** How long the fade-out lasts, in milliseconds. */
    public static final long FADE_OUT_MS = 1000L;

    private HudFade() {
    }

    /**
     * Resolves the HUD alpha for this frame.
     *
     * @param shownAt      when the HUD was last shown, or {@link Long#MIN_VALUE}
     * @param showMillis   how long a window lasts, in milliseconds
     * @param keyHeld      whether the key is held right now
     * @param keyReleaseAt when the key was released, or {@link Long#MIN_VALUE}
     */
    public static float alpha(
            Mode mode,
            long now,
            long shownAt,
            long showMillis,
            boolean keyHeld,
            long keyReleaseAt
    ) {
        return switch (mode) {
            case ALWAYS -> 1.0F;
            case NEVER -> 0.0F;
            // The later of the two windows wins. A negative showMillis is treated as zero, which
            // still leaves the 1000 ms ramp.
            case FADE -> keyHeld
                    ? 1.0F
                    : Math.max(
                    window(now, shownAt, Math.max(0L, showMillis)),
                    window(now, keyReleaseAt, Math.max(0L, showMillis)));
        };
    }

    /**
     * Opacity in [0, 1] of one window: full for most of the hold duration,
     * then a linear ramp to zero over the final {@link #FADE_OUT_MS}. With a
     * hold shorter than the fade itself the whole window is the ramp.
     */
    private static float window(long now, long start, long holdMs) {
        // Long.MIN_VALUE means never shown. A start time in the future also gives zero.
        if (start == Long.MIN_VALUE || now < start) {
            return 0.0F;
        }
        long elapsed = now - start;
        // The ramp always spans FADE_OUT_MS, so the division never hits zero. Example: a 3000 ms
        // hold is full until 2000 ms and reads 0.5 at 2500 ms. A hold of 400 ms or 0 ms ramps from
        // 1 over the first 1000 ms.
        long fadeStart = Math.max(0L, holdMs - FADE_OUT_MS);
        long end = Math.max(holdMs, FADE_OUT_MS);
        if (elapsed < fadeStart) {
            return 1.0F;
        }
        if (elapsed >= end) {
            return 0.0F;
        }
        return 1.0F - (float) (elapsed - fadeStart) / (end - fadeStart);
    }

    /** The goal HUD visibility preference. */
    public enum Mode {
        /** Shown on the key and faded out after the window expires. */
        FADE,
        /** Always visible. */
        ALWAYS,
        /** Never drawn. */
        NEVER
    }
}
