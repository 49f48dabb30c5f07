// Stand-in for Ponder's Selection: a set of block positions of a scene.
package net.createmod.ponder.api.scene;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;

/** Positions; add and substract make new selections. */
public final class Selection {
    private final Set<BlockPos> positions;

    private Selection(Set<BlockPos> positions) {
        this.positions = Collections.unmodifiableSet(positions);
    }

    /** The box between two corners, both included. */
    public static Selection fromTo(BlockPos a, BlockPos b) {
        Set<BlockPos> out = new LinkedHashSet<>();
        for (int x = Math.min(a.getX(), b.getX()); x <= Math.max(a.getX(), b.getX()); x++)
            for (int y = Math.min(a.getY(), b.getY()); y <= Math.max(a.getY(), b.getY()); y++)
                for (int z = Math.min(a.getZ(), b.getZ()); z <= Math.max(a.getZ(), b.getZ()); z++)
                    out.add(new BlockPos(x, y, z));
        return new Selection(out);
    }

    /** These positions and the other's. */
    public Selection add(Selection other) {
        Set<BlockPos> out = new LinkedHashSet<>(positions);
        out.addAll(other.positions);
        return new Selection(out);
    }

    /** These positions without the other's (Ponder's spelling). */
    public Selection substract(Selection other) {
        Set<BlockPos> out = new LinkedHashSet<>(positions);
        out.removeAll(other.positions);
        return new Selection(out);
    }

    public boolean test(BlockPos pos) {
        return positions.contains(pos);
    }

    public Set<BlockPos> positions() {
        return positions;
    }
}
