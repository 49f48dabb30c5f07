/*
 * Checks the floating isle geometry without a server. IsleLayout plans a main isle with small
 * satellites and resolves their tops against a terrain height function. IsleShape turns one
 * IsleSpec into cells of each Kind through an emitter callback, and IsleRuinSite picks a ruin spot
 * and marks one isle for it. The spec and cells helpers let a test vary only radius, size and
 * flags, then look up the emitted blocks by kind and position.
 */
package dev.vellelio.core.isles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The rules of IsleLayout, IsleShape and IsleRuinSite, on their branches. */
class IsleRulesTest {
    /**
     * The resolve test depends on this band: tops stay between 228 and 272, with a floor of 200
     * plus the isle's depth.
     */
    static final IsleSettings S = IsleSettings.DEFAULT;

    static IsleSpec spec(int r, IsleSize size, boolean lode, boolean shrine, int trees) {
        // The spec is centred on 0, 0 with its top at 240, its depth taken from IsleLayout.depth
        // and its crystals from crystalsFor, so shape and site checks can compare against those
        // values.
        return new IsleSpec(0, 0, r, size, 240, IsleLayout.depth(r), 1, lode, shrine, trees, IsleSpec.crystalsFor(r, 3f), false);
    }

    static Map<IsleShape.Kind, List<int[]>> cells(IsleShape shape) {
        Map<IsleShape.Kind, List<int[]>> out = new EnumMap<>(IsleShape.Kind.class);
        // The emitter is called once per cell with its coordinates and Kind; the cells are grouped
        // per kind in emission order.
        shape.emitAll((x, y, z, k) -> out.computeIfAbsent(k, q -> new ArrayList<>()).add(new int[]{x, y, z}));
        return out;
    }

    @Test
    void planSizesTheMainIsleAndScattersSmallSatellitesBeyondItsRim() {
        // A radius of 10 gives a depth of 16.
        assertEquals(16, IsleLayout.depth(10));
        // The last argument acts as the chance: 0 never rolls a shrine for these inputs and 1
        // always does.
        assertFalse(IsleLayout.shrineRoll(5, 1, 2, 0f));
        assertTrue(IsleLayout.shrineRoll(5, 1, 2, 1f));
        // Forty seeds alternate the shrine request, so both branches are checked against the same
        // invariants.
        for (long seed = 1; seed <= 40; seed++) {
            boolean shrine = seed % 2 == 0;
            List<IsleLayout.Plan> plan = IsleLayout.plan(seed, 0, 0, S, shrine);
            IsleLayout.Plan main = plan.get(0);
            assertTrue(plan.size() >= 1 && plan.size() <= 4);
            assertEquals(shrine, main.shrine());
            // The lode goes with size alone: it is present exactly when the main isle is MEDIUM or
            // larger.
            assertEquals(main.size().ordinal() >= IsleSize.MEDIUM.ordinal(), main.lode());
            if (shrine) {
                assertTrue(main.radius() >= 10);
                // A shrine isle under radius 13 gets no trees, which leaves its flat top free.
                if (main.radius() < 13) assertEquals(0, main.trees());
            }
            for (int i = 1; i < plan.size(); i++) {
                IsleLayout.Plan p = plan.get(i);
                assertEquals(IsleSize.SMALL, p.size());
                assertFalse(p.shrine() || p.lode());
                // The plan is centred on 0, 0, so hypot gives the distance to the main isle. Each
                // satellite lies between GAP_MIN and GAP_MAX beyond the touching distance, with
                // one block of slack for rounding.
                double d = Math.hypot(p.x(), p.z());
                assertTrue(d >= main.radius() + p.radius() + IsleLayout.GAP_MIN - 1
                        && d <= main.radius() + p.radius() + IsleLayout.GAP_MAX + 1, "seed " + seed);
                for (int j = 1; j < i; j++) {
                    IsleLayout.Plan q = plan.get(j);
                    // Satellites also keep GAP_MIN clear of one another, not just of the main
                    // isle.
                    assertTrue(Math.hypot(p.x() - q.x(), p.z() - q.z()) >= p.radius() + q.radius() + IsleLayout.GAP_MIN);
                }
            }
        }
    }

    @Test
    void resolveTopsTheIslesOverTheTerrainAndDropsWhatCannotFit() {
        List<IsleLayout.Plan> plan = IsleLayout.plan(1, 0, 0, S, false);
        assertEquals(3, plan.size());
        // Terrain at -64 never reaches the band, so all three isles survive.
        List<IsleSpec> low = IsleLayout.resolve(plan, S, (x, z) -> -64);
        assertEquals(3, low.size());
        int mainTop = low.get(0).top();
        assertTrue(mainTop >= Math.max(228, 200 + IsleLayout.depth(14)) && mainTop <= 272);
        for (int i = 1; i < 3; i++) {
            int lo = Math.max(228, 200 + IsleLayout.depth(plan.get(i).radius()));
            // A satellite's top is the main top plus its topOffset, clamped to the range between
            // its own floor and 272.
            assertEquals(Math.max(lo, Math.min(272, mainTop + plan.get(i).topOffset())), low.get(i).top());
        }
        assertEquals(1, low.stream().filter(IsleSpec::ruin).count());
        assertTrue(low.get(0).ruin(), "the first isle with a site holds the ruin");
        // Terrain too high under the main isle: nothing; under one satellite: that one is dropped.
        assertEquals(List.of(), IsleLayout.resolve(plan, S, (x, z) -> 240));
        IsleLayout.Plan sat = plan.get(1);
        List<IsleSpec> some = IsleLayout.resolve(plan, S,
                (x, z) -> Math.hypot(x - sat.x(), z - sat.z()) <= sat.radius() + 2 ? 250 : -64);
        assertEquals(List.of(plan.get(0).x(), plan.get(2).x()), some.stream().map(IsleSpec::x).toList());
    }

    @Test
    void shapeTopsFlatForTheShrineDomedOtherwiseAndHangsItsUnderside() {
        IsleShape shrine = IsleShape.of(spec(10, IsleSize.SMALL, false, true, 0));
        IsleShape plain = IsleShape.of(spec(8, IsleSize.SMALL, false, false, 0));
        for (int dx = -11; dx <= 11; dx++) {
            for (int dz = -11; dz <= 11; dz++) {
                if (shrine.inside(dx, dz)) {
                    // The shrine top is flat at 240 within radius 7 (7² = 49) and wherever t is at
                    // most 0.85. The outer rim past t 0.85 drops one block to 239.
                    int want = dx * dx + dz * dz <= 49 || shrine.t(dx, dz) <= 0.85 ? 240 : 239;
                    assertEquals(want, shrine.topAt(dx, dz));
                }
                if (plain.inside(dx, dz) && plain.t(dx, dz) > 0.85) assertEquals(239, plain.topAt(dx, dz));
            }
        }
        // The plain isle domes instead, rising to 241 at its centre while its rim stays at 239.
        assertEquals(241, plain.topAt(0, 0));
        assertEquals(240 - IsleLayout.depth(8), plain.bottomAt(0, 0));
        assertEquals(0, IsleShape.underside(13, 1.0));
        List<int[]> clipped = new ArrayList<>();
        // The four trailing arguments clip emission to a box from 0 to 3 in x and z; nothing
        // outside that box is emitted.
        plain.emit((x, y, z, k) -> clipped.add(new int[]{x, z}), 0, 0, 3, 3);
        assertFalse(clipped.isEmpty());
        assertTrue(clipped.stream().allMatch(c -> c[0] >= 0 && c[0] <= 3 && c[1] >= 0 && c[1] <= 3));
    }

    @Test
    void shapePlantsTheHollowLodeTreesAndCrystals() {
        // The hollow depends on radius and size: none at radius 12 or at medium radius 16, two
        // blocks at radius 17 and three at large radius 22.
        assertEquals(0, IsleShape.of(spec(12, IsleSize.SMALL, false, false, 0)).hollowRadius());
        assertEquals(0, IsleShape.of(spec(16, IsleSize.MEDIUM, false, false, 0)).hollowRadius(), "too big for the edge");
        assertEquals(2, IsleShape.of(spec(17, IsleSize.MEDIUM, false, false, 0)).hollowRadius());
        IsleShape large = IsleShape.of(spec(22, IsleSize.LARGE, false, false, 0));
        assertEquals(3, large.hollowRadius());
        Map<IsleShape.Kind, List<int[]>> lc = cells(large);
        assertTrue(lc.containsKey(IsleShape.Kind.AIR) && lc.containsKey(IsleShape.Kind.CLUSTER_UP));
        assertFalse(lc.containsKey(IsleShape.Kind.LODE));
        // On a shrine isle of radius 24 the hollow centre sits about 12 blocks out, to within one,
        // which keeps it off the flat top.
        int[] h = IsleShape.of(spec(24, IsleSize.LARGE, false, true, 0)).hollowCentre();
        assertEquals(12, Math.hypot(h[0], h[1]), 1.0, "the shrine isle's hollow sits outside its flat top");

        IsleShape medium = IsleShape.of(spec(14, IsleSize.MEDIUM, true, false, 2));
        Map<IsleShape.Kind, List<int[]>> mc = cells(medium);
        assertEquals(1, mc.get(IsleShape.Kind.LODE).size());
        // The single lode cell lies under the centre, at the bottom of the isle.
        assertEquals(List.of(0, medium.bottomAt(0, 0), 0), List.of(mc.get(IsleShape.Kind.LODE).get(0)[0],
                mc.get(IsleShape.Kind.LODE).get(0)[1], mc.get(IsleShape.Kind.LODE).get(0)[2]));
        assertEquals(2, medium.trees().size());
        for (IsleShape.Tree t : medium.trees()) {
            assertTrue(has(mc, IsleShape.Kind.GRASS, t.x(), t.y() - 1, t.z()));
            // Each tree stands on one grass block with two dirt blocks beneath it.
            assertTrue(has(mc, IsleShape.Kind.DIRT, t.x(), t.y() - 2, t.z()) && has(mc, IsleShape.Kind.DIRT, t.x(), t.y() - 3, t.z()));
        }
        // Crystals are counted across every cluster kind. The count is at least 2 and at most the
        // spec's crystal budget.
        long crystals = mc.keySet().stream().filter(IsleShape.Kind::cluster).mapToLong(k -> mc.get(k).size()).sum();
        assertTrue(crystals >= 2 && crystals <= medium.spec().crystals(), "crystals " + crystals);
    }

    private static boolean has(Map<IsleShape.Kind, List<int[]>> cells, IsleShape.Kind k, int x, int y, int z) {
        return cells.getOrDefault(k, List.of()).stream().anyMatch(c -> c[0] == x && c[1] == y && c[2] == z);
    }

    @Test
    void ruinSiteKeepsClearOfRimShrineHollowAndTrees() {
        // A small isle of radius 8 takes its ruin at its centre, while one of radius 5 leaves no
        // spot clear of the rim.
        assertEquals(List.of(0, 0), site(spec(8, IsleSize.SMALL, false, false, 0)));
        assertEquals(List.of(), site(spec(5, IsleSize.SMALL, false, false, 0)), "too close to the rim");
        assertEquals(List.of(), site(spec(10, IsleSize.SMALL, false, true, 0)), "no room beside the shrine");
        // On the large shrine isle the site lands at least 13 blocks from the centre, beyond the
        // shrine.
        List<Integer> beside = site(spec(22, IsleSize.LARGE, false, true, 0));
        assertTrue(Math.hypot(beside.get(0), beside.get(1)) >= 13, beside.toString());
        IsleShape hollow = IsleShape.of(spec(22, IsleSize.LARGE, false, false, 0));
        List<Integer> h = site(hollow.spec());
        int[] hc = hollow.hollowCentre();
        // The site keeps six blocks clear of the hollow's edge, measured from its centre plus its
        // radius.
        assertTrue(Math.hypot(h.get(0) - hc[0], h.get(1) - hc[1]) >= hollow.hollowRadius() + 6, h.toString());
        IsleShape treed = IsleShape.of(spec(14, IsleSize.MEDIUM, true, false, 2));
        List<Integer> t = site(treed.spec());
        // Six blocks of clearance also hold for each tree.
        assertTrue(treed.trees().stream().allMatch(tr -> Math.hypot(tr.x() - t.get(0), tr.z() - t.get(1)) >= 6), t.toString());

        IsleSpec none = spec(5, IsleSize.SMALL, false, false, 0);
        List<IsleSpec> alone = List.of(none);
        // When no isle has a site, mark returns the very same list instance rather than a copy.
        assertSame(alone, IsleRuinSite.mark(alone));
        List<IsleSpec> marked = IsleRuinSite.mark(List.of(none, spec(8, IsleSize.SMALL, false, false, 0)));
        // Only the first isle with a site is marked, here the second one, since the first has no
        // room.
        assertEquals(List.of(false, true), marked.stream().map(IsleSpec::ruin).toList());
    }

    private static List<Integer> site(IsleSpec s) {
        // An isle with no site maps to an empty list, so assertions can compare plain lists.
        return IsleRuinSite.site(s).map(c -> List.of(c[0], c[1])).orElse(List.of());
    }
}
