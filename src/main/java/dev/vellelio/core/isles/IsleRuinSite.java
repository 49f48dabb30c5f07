package dev.vellelio.core.isles;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Finds where on an isle the ruin can be seated.
 */
public final class IsleRuinSite {

    /** Half-extents and core height of the ruin template. */
    public static final int HALF = IsleRuin.HALF;
    /**
     * These are aliases so that site fitting and placement always agree on the footprint.
     */
    public static final int CORE_Y = IsleRuin.CORE_Y;

    /** Minimum body depth below the top under each inner column of a site. */
    static final int MIN_BODY = 4;

    private IsleRuinSite() {}

    /**
     * Scans rings outward from the isle centre for the first column that fits
     * a 7×7 site. Returns the offset from the centre, or empty when none fits.
     */
    public static Optional<int[]> site(IsleSpec s) {
        IsleShape shape = IsleShape.of(s);
        // Ring d = 0 tests only the centre. Every other ring takes 16 samples 22.5° apart. Small
        // rings repeat cells, for example d = 1 yields (1, 0) twice. Cells that fall between
        // samples are never tested.
        for (int d = 0; d <= s.radius(); d++) {
            int steps = d == 0 ? 1 : 16;
            for (int k = 0; k < steps; k++) {
                double a = k * Math.PI * 2.0 / steps;
                int dx = (int) Math.round(Math.cos(a) * d);
                int dz = (int) Math.round(Math.sin(a) * d);
                if (fits(shape, dx, dz)) {
                    return Optional.of(new int[]{dx, dz});
                }
            }
        }
        return Optional.empty();
    }

    static boolean fits(IsleShape shape, int dx, int dz) {
        IsleSpec s = shape.spec();
        // Keep clear of the shrine and the hollow.
        int margin = 6;
        // The shrine is treated as a disc of radius 7 at the isle centre, so a site needs a
        // distance of at least 13 from it.
        if (s.shrine() && Math.hypot(dx, dz) < 7 + margin) {
            return false;
        }
        int hr = shape.hollowRadius();
        if (hr > 0) {
            int[] h = shape.hollowCentre();
            if (Math.hypot(dx - h[0], dz - h[1]) < hr + margin) {
                return false;
            }
        }
        // Keep clear of trees.
        for (IsleShape.Tree t : shape.trees()) {
            // Tree positions are world coordinates, so the isle position is subtracted to compare
            // them with the site offset.
            if (Math.hypot(t.x() - s.x() - dx, t.z() - s.z() - dz) < margin) {
                return false;
            }
        }
        // The whole 7×7 footprint must lie where t is at most 0.85. Only the inner 5×5 (offsets
        // -2..2) needs MIN_BODY depth, so the outer ring may sit over a thinner body.
        for (int x = dx - HALF; x <= dx + HALF; x++) {
            for (int z = dz - HALF; z <= dz + HALF; z++) {
                if (shape.t(x, z) > 0.85) {
                    return false; // too close to the rim
                }
                boolean inner = Math.abs(x - dx) < HALF && Math.abs(z - dz) < HALF;
                if (inner && s.top() - shape.bottomAt(x, z) < MIN_BODY) {
                    return false; // body too thin under the foundation
                }
            }
        }
        return true;
    }

    /**
     * Marks the first isle that has a site with {@link IsleSpec#ruin()} set,
     * or returns the list untouched when none has one.
     */
    public static List<IsleSpec> mark(List<IsleSpec> isles) {
        // Only the first fitting isle gets the ruin. A modified copy is returned; when nothing
        // fits, the same list instance comes back.
        for (int i = 0; i < isles.size(); i++) {
            IsleSpec s = isles.get(i);
            if (site(s).isEmpty()) {
                continue;
            }
            List<IsleSpec> out = new ArrayList<>(isles);
            out.set(i, s.withRuin(true));
            return out;
        }
        return isles;
    }
}
