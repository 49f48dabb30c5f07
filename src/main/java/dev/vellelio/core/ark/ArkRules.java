package dev.vellelio.core.ark;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The ARK decision layer: turns a live selector match and an island's data into
 * island progress and the ship's stage.
 *
 * <p>Everything here is a pure rule with the selector matcher supplied as a predicate,
 * so it runs anywhere (unit tests included).
 */
public final class ArkRules {

    private ArkRules() {}

    /** Predicate deciding whether an item key matches a selector. */
    @FunctionalInterface
    public interface Matcher {
        boolean matches(ArkData.Selector sel, String itemKey);
    }

    /** A claim decision: take {@code count} for a group; {@code entry} is the crown
     *  index, or -1 for flora. */
    public record Take(String group, int entry, int count) {}

    // ──────────────────────────────────────────────────────────── goals

    /** Whether any flora entry of the island has reached its needed amount. */
    public static boolean floraDone(ArkData.Island isl, ArkProgress p, Matcher m) {
        for (ArkData.Flora f : isl.flora()) if (given(f, p, m) >= f.needed()) return true;
        return false;
    }

    /** Amount delivered toward one flora entry: distinct-kinds counts entries, counted counts items. */
    public static int given(ArkData.Flora f, ArkProgress p, Matcher m) {
        int n = 0;
        for (var e : p.flora.entrySet()) {
            if (!m.matches(f.what(), e.getKey())) continue;
            // In distinct-kinds mode each matching key adds 1 whatever its stored amount.
            n += f.distinct() > 0 ? 1 : e.getValue();
        }
        return n;
    }

    /** Whether every crown count is satisfied. */
    public static boolean crownDone(ArkData.Island isl, ArkProgress p) {
        for (int i = 0; i < isl.crown().size(); i++)
            if (p.crown.getOrDefault(i, 0) < isl.crown().get(i).count()) return false;
        return true;
    }

    /** Next amount taken of {@code available} items for an island (nothing is
     *  taken for a group that is already complete). */
    public static Optional<Take> accept(ArkData.Island isl, ArkProgress p, String itemKey,
                                        int available, Matcher m) {
        if (available <= 0) return Optional.empty();
        // Flora is checked before crown, so an item matching both goes to flora until flora
        // completes.
        if (!p.has("flora"))
            for (ArkData.Flora f : isl.flora()) {
                if (!m.matches(f.what(), itemKey)) continue;
                // Distinct-kinds entries take one item only for a key not yet delivered; repeats
                // of a known kind are skipped and may fall through to crown.
                if (f.distinct() > 0) {
                    // one item per new kind until enough distinct kinds are in
                    if (!p.flora.containsKey(itemKey) && given(f, p, m) < f.distinct())
                        return Optional.of(new Take("flora", -1, 1));
                } else {
                    int rest = f.count() - given(f, p, m);
                    // Takes no more than is still missing, e.g. count 10, given 7, available 5
                    // takes 3.
                    if (rest > 0) return Optional.of(new Take("flora", -1, Math.min(rest, available)));
                }
            }
        if (!p.has("crown"))
            for (int i = 0; i < isl.crown().size(); i++) {
                var c = isl.crown().get(i);
                if (!m.matches(c.what(), itemKey)) continue;
                int rest = c.count() - p.crown.getOrDefault(i, 0);
                if (rest > 0) return Optional.of(new Take("crown", i, Math.min(rest, available)));
            }
        return Optional.empty();
    }

    /** Applies a take and returns the groups that just completed. */
    public static List<String> apply(ArkData.Island isl, ArkProgress p, String itemKey,
                                     Take t, Matcher m) {
        // Flora progress is keyed by item key, crown progress by crown entry index.
        if (t.group().equals("flora")) p.flora.merge(itemKey, t.count(), Integer::sum);
        else p.crown.merge(t.entry(), t.count(), Integer::sum);
        return settle(isl, p, m, false);
    }

    /** Completes every group whose goals just became true (they never uncomplete),
     *  returning the newly-complete set. Fauna is only added here when
     *  {@code alwaysFauna} is set and the island has no fauna goal. */
    public static List<String> settle(ArkData.Island isl, ArkProgress p, Matcher m,
                                      boolean alwaysFauna) {
        List<String> out = new ArrayList<>();
        if (!p.has("flora") && floraDone(isl, p, m)) out.add("flora");
        // Fauna is marked complete here without any goal check.
        if (alwaysFauna && !isl.hasFauna() && !p.has("fauna")) out.add("fauna");
        if (!p.has("crown") && isl.hasCrown() && crownDone(isl, p)) out.add("crown");
        // Only groups not already complete are in out, so the returned list never repeats an
        // earlier completion.
        p.groups.addAll(out);
        return out;
    }

    // ──────────────────────────────────────────────────────────── hull

    /** The stage the hull should sit at: the number of groups completed. */
    public static int targetStage(ArkProgress p) {
        int n = 0;
        for (String g : ArkData.GROUPS) if (p.has(g)) n++;
        return n;
    }

    /** True when an island has collected all of its own groups. */
    public static boolean isComplete(ArkData.Island isl, ArkProgress p) {
        for (String g : ArkData.GROUPS) if (!p.has(g)) return false;
        return !isl.hasCrown() || p.has("crown");
    }

    /** Mask of complete islands, bit i = the i-th island in the list. */
    public static int completeMask(List<ArkProgress> islands) {
        int m = 0;
        for (int i = 0; i < islands.size(); i++)
            if (islands.get(i).complete) m |= 1 << i;
        return m;
    }

    /** True when every one of the nine islands is complete (mask 0x1FF). */
    public static boolean allComplete(int completeMask) {
        // 511 is 2^9 - 1, meaning bits 0 to 8 are all set.
        return completeMask == 511;
    }

    public static final int SOCKET_RADIUS = 3;

    /** Home-forest socket offsets (dx,dz) around the Great Tree, 40 degrees apart. */
    public static int[] socket(int islandIndex) {
        // Nine islands at 40 degrees apart fill the circle; index 0 sits at 12 degrees and gives
        // (3,1), index 2 sits at 92 degrees and gives (0,3).
        double theta = Math.toRadians(islandIndex * 40 + 12);
        return new int[] {(int) Math.round(Math.cos(theta) * SOCKET_RADIUS),
                (int) Math.round(Math.sin(theta) * SOCKET_RADIUS)};
    }

    /** Growth tick for a sapling at offset (dx,dz): scales with distance, reaching
     *  {@code ticks} at {@code radius} blocks; 0 when {@code ticks <= 0} or {@code radius <= 0}. */
    public static int growthTick(int dx, int dz, double radius, int ticks) {
        if (ticks <= 0 || radius <= 0) return 0;
        // The casts keep the squares from overflowing int.
        double d = Math.sqrt((double) dx * dx + (double) dz * dz);
        // Example dx 3, dz 4 gives distance 5; with radius 10 and ticks 20 that is 10. Anything
        // farther than radius is capped at ticks.
        return (int) Math.min(ticks, Math.round(d / radius * ticks));
    }
}
