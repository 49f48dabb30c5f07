package dev.vellelio.core.compat.modonomicon;

import com.klikli_dev.modonomicon.api.ModonomiconAPI;
import com.klikli_dev.modonomicon.api.multiblock.Multiblock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;

import org.jetbrains.annotations.Nullable;

/**
 * Modonomicon multiblocks as the shrine rings, the Wayshrines, the Lens Crown and the Launch Complex
 * check them: laid out with their centre character {@code '0'} on the anchor, in any of the four
 * rotations.
 */
public final class ShrineMultiblocks {

    private ShrineMultiblocks() {
    }

    /**
     * One cell of a multiblock laid out in the world.
     *
     * @param key    the multiblock character
     * @param pos    where it lies
     * @param counts whether it counts toward the total (air and "any" cells do not)
     * @param ok     whether the world matches it
     */
    public record Cell(char key, BlockPos pos, boolean counts, boolean ok) {
    }

    /**
     * The verdict on one multiblock at one anchor.
     *
     * @param known        whether Modonomicon has loaded the multiblock
     * @param rotation     the rotation it stands in; null where it does not stand
     * @param bestRotation the rotation with the most counted cells matched (for a preview)
     * @param matched      counted cells matched in {@code bestRotation}
     * @param total        counted cells
     * @param missing      the cells not matched in {@code bestRotation}, as text
     * @param cells        every cell in {@code bestRotation}
     */
    public record RingCheck(boolean known, @Nullable Rotation rotation, Rotation bestRotation, int matched, int total,
                            List<String> missing, List<Cell> cells) {

        /** True iff the multiblock stands. */
        public boolean valid() {
            return known && rotation != null;
        }
    }

    /** The multiblock of that id, if Modonomicon loaded it. */
    public static Optional<Multiblock> get(ResourceLocation id) {
        return Optional.ofNullable(ModonomiconAPI.get().getMultiblock(id));
    }

    /**
     * Checks the multiblock at the anchor in every rotation (only the first for a symmetrical one);
     * the first standing rotation wins.
     */
    public static RingCheck check(Level level, BlockPos anchor, ResourceLocation id) {
        Optional<Multiblock> mb = get(id);
        if (mb.isEmpty()) {
            return new RingCheck(false, null, Rotation.NONE, 0, 0, List.of("multiblock " + id + " is not loaded"), List.of());
        }
        RingCheck best = null;
        Rotation[] rotations = mb.get().isSymmetrical() ? new Rotation[]{Rotation.NONE} : Rotation.values();
        for (Rotation r : rotations) {
            List<Cell> cells = new ArrayList<>();
            List<String> missing = new ArrayList<>();
            int total = 0;
            int matched = 0;
            for (Multiblock.SimulateResult res : simulate(level, anchor, mb.get(), r)) {
                boolean counts = res.getStateMatcher().countsTowardsTotalBlocks();
                boolean ok = res.test(level, r);
                Cell cell = new Cell(res.getCharacter(), res.getWorldPosition().immutable(), counts, ok);
                cells.add(cell);
                if (counts) {
                    total++;
                    if (ok) matched++;
                }
                if (!ok) missing.add("'" + cell.key() + "' at " + cell.pos().toShortString());
            }
            RingCheck check = new RingCheck(true, missing.isEmpty() ? r : null, r, matched, total,
                    List.copyOf(missing), List.copyOf(cells));
            if (check.valid()) return check;
            if (best == null || matched > best.matched()) best = check;
        }
        return best;
    }

    /** The world positions of every cell with that character, laid out in that rotation. */
    public static List<BlockPos> positions(ServerLevel level, BlockPos anchor, ResourceLocation id, Rotation rotation,
                                           char key) {
        Optional<Multiblock> mb = get(id);
        if (mb.isEmpty()) return List.of();
        List<BlockPos> out = new ArrayList<>();
        for (Multiblock.SimulateResult res : simulate(level, anchor, mb.get(), rotation)) {
            if (res.getCharacter() == key) out.add(res.getWorldPosition().immutable());
        }
        return out;
    }

    private static Collection<Multiblock.SimulateResult> simulate(Level level, BlockPos anchor, Multiblock mb, Rotation r) {
        return mb.simulate(level, anchor, r, false, false).getSecond();
    }
}
