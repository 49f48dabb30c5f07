/*
 * Checks the compat rules that branch, mostly through plain calls: which EMI members an Age view
 * shows, how SyncBatch merges repeated keys, when StageSyncCoalescer holds or sends a stage sync,
 * how fuel share and scaled rate are computed, and how TreeFamily reads species from ids. Only the
 * stage-sync test starts a host server, and its finally block clears the coalescer override and
 * stops the server.
 */
package dev.vellelio.core.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.enviouse.progressivestages.client.ClientStageCache;
import com.enviouse.progressivestages.common.api.StageId;

import dev.emi.emi.api.stack.EmiStack;
import dev.vellelio.core.Host;
import dev.vellelio.core.balance.FuelShare;
import dev.vellelio.core.compat.eft.TreeFamily;
import dev.vellelio.core.compat.emi.ShownMembers;
import dev.vellelio.core.compat.progressivestages.LockSyncDedupe;
import dev.vellelio.core.compat.progressivestages.StageSyncCoalescer;
import dev.vellelio.core.compat.progressivestages.SyncBatch;
import dev.vellelio.core.immersion.EmiAgeView;

import host.HostServer;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The compat rules that branch. */
class CompatRulesTest {

    @Test
    void shownMembersDropLockedMembersUnlessAllOrNoneAreLocked() {
        // Only the bucket is given an Age (age_1), and it counts as locked; sand has none.
        EmiAgeView view = EmiAgeView.build(List.of(), Map.of(), List.of(Items.BUCKET, Items.SAND),
                (Item i) -> BuiltInRegistries.ITEM.getKey(i).toString(), i -> i == Items.BUCKET ? "age_1" : null,
                List.of(), f -> "", f -> null);
        EmiStack bucket = EmiStack.of(Items.BUCKET);
        EmiStack sand = EmiStack.of(Items.SAND);
        // With a mix, the locked bucket is dropped. When every member is locked, the lone bucket
        // stays. When none are locked, duplicates are kept as given. OPEN locks nothing.
        assertEquals(List.of(sand), ShownMembers.of(view, List.of(bucket, sand)).stacks());
        assertEquals(List.of(bucket), ShownMembers.of(view, List.of(bucket)).stacks());
        assertEquals(List.of(sand, sand), ShownMembers.of(view, List.of(sand, sand)).stacks());
        assertEquals(List.of(bucket, sand), ShownMembers.of(EmiAgeView.OPEN, List.of(bucket, sand)).stacks());
    }

    @Test
    void syncBatchKeepsTheFirstPlaceAndTheLastPayload() {
        // Key a is added with 1 and then with 3: it keeps its first place but takes the last
        // payload. supersede removes the pending b and returns true, and returns false for c,
        // which was not pending. requests counts all four adds, and drain empties the batch and
        // zeroes that count.
        SyncBatch<String, Integer> batch = new SyncBatch<>();
        batch.add("a", 1);
        batch.add("b", 2);
        batch.add("a", 3);
        assertTrue(batch.supersede("b"));
        assertFalse(batch.supersede("c"));
        batch.add("c", 4);
        SyncBatch.Drained<String, Integer> d = batch.drain();
        assertEquals(List.of(Map.entry("a", 3), Map.entry("c", 4)), d.syncs());
        assertEquals(4, d.requests());
        assertTrue(batch.isEmpty() && batch.requests() == 0);
    }

    @Test
    void stageSyncsAreHeldAndSentOncePerPlayerPerTick(@TempDir Path dir) {
        HostServer host = Host.start(dir);
        try {
            host.line(".join Alice");
            var alice = host.player("Alice");
            Set<StageId> one = Set.of(StageId.of("dawn"));
            Set<StageId> two = Set.of(StageId.of("dawn"), StageId.of("age_0"));
            // With the override false, defer refuses; a null player is refused even when the
            // override is true.
            StageSyncCoalescer.overrideEnabled(false);
            assertFalse(StageSyncCoalescer.defer(alice, one));
            StageSyncCoalescer.overrideEnabled(true);
            assertFalse(StageSyncCoalescer.defer(null, one));
            long sent = StageSyncCoalescer.sent();
            // Two defers for Alice within one tick: the second replaces the first, and a single
            // send carries both stages.
            assertTrue(StageSyncCoalescer.defer(alice, one));
            assertTrue(StageSyncCoalescer.defer(alice, two));
            host.tick(1);
            assertEquals(two, ClientStageCache.getStages());
            assertEquals(sent + 1, StageSyncCoalescer.sent());
            // In a dedupe scope the pending sync is dropped and the send goes through.
            assertTrue(StageSyncCoalescer.defer(alice, one));
            // Inside a dedupe scope defer returns false and the pending one-stage sync is dropped,
            // so the next tick sends nothing and sent stays one above its start.
            LockSyncDedupe.scope(alice, () -> assertFalse(StageSyncCoalescer.defer(alice, two)));
            host.tick(1);
            assertEquals(sent + 1, StageSyncCoalescer.sent());
            // A player who left before the end of the tick gets nothing.
            assertTrue(StageSyncCoalescer.defer(alice, one));
            // Alice leaves while a sync is pending, and the following tick sends nothing.
            host.line(".leave Alice");
            host.tick(1);
            assertEquals(sent + 1, StageSyncCoalescer.sent());
        } finally {
            StageSyncCoalescer.overrideEnabled(null);
            host.stop();
        }
    }

    @Test
    void fuelShareCountsFuelledCapacityAndScalesTheRate() {
        // Only entries with positive capacity count. The fuelled 64 out of the positive total 64 +
        // 192 = 256 gives 0.25, and the fuelled −50 adds nothing to either side.
        assertEquals(0.25f, FuelShare.share(new float[] {64, 192, -50}, new boolean[] {true, false, true}));
        // With no positive capacity the share is 0 rather than a division by zero.
        assertEquals(0f, FuelShare.share(new float[] {0, -1}, new boolean[] {true, true}));
        assertEquals(1f, FuelShare.share(new float[] {8}, new boolean[] {true}));
        assertEquals(0, FuelShare.scaledRate(0, 1f));
        assertEquals(0, FuelShare.scaledRate(100, 0f));
        // The share is capped at 1, so 1.5 gives 100, and the result is rounded down: 100 × 0.339
        // = 33.9 becomes 33.
        assertEquals(100, FuelShare.scaledRate(100, 1.5f));
        assertEquals(33, FuelShare.scaledRate(100, 0.339f));
    }

    @Test
    void treeFamilyJoinsLogsAndWoodOfOneSpecies() {
        // The species is the namespace plus the last segment of a wood/log or wood/wood path, so
        // tfc:wood/log/oak gives tfc:oak. Other kinds, an extra segment, an empty species or an id
        // without a namespace all give null. Differing namespaces or species do not match, and
        // neither do two null ids.
        assertEquals("tfc:oak", TreeFamily.species("tfc:wood/log/oak"));
        assertTrue(TreeFamily.sameTree("tfc:wood/log/oak", "tfc:wood/wood/oak"));
        assertFalse(TreeFamily.sameTree("tfc:wood/log/oak", "afc:wood/log/oak"));
        assertFalse(TreeFamily.sameTree("tfc:wood/log/oak", "tfc:wood/log/birch"));
        assertNull(TreeFamily.species("tfc:wood/planks/oak"));
        assertNull(TreeFamily.species("tfc:wood/log/oak/stripped"));
        assertNull(TreeFamily.species("tfc:wood/log/"));
        assertNull(TreeFamily.species("wood/log/oak"));
        assertFalse(TreeFamily.sameTree(null, null));
    }
}
