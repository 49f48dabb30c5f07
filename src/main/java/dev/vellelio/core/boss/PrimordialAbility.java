package dev.vellelio.core.boss;

/**
 * The boss's ground actions, each with its length in ticks and the animation it plays.
 */
public enum PrimordialAbility {
    /** No ability running. */
    NONE(0, ""),
    KEEL_SLAM(100, "keel_slam"),
    NODE_VOLLEY(30, "volley_charge"),
    BEAM_SWEEP(140, "beam_sweep"),
    PULL(110, "pull"),
    SHATTER(60, "shatter");

    /** Length of the ability in ticks. */
    public final int length;
    /** The animation name. */
    public final String animation;

    PrimordialAbility(int length, String animation) {
        this.length = length;
        this.animation = animation;
    }

    public static PrimordialAbility byId(int id) {
        PrimordialAbility[] values = values();
        // Ids are ordinals, so reordering the constants changes them. Out-of-range ids give NONE.
        return id >= 0 && id < values.length ? values[id] : NONE;
    }
}
