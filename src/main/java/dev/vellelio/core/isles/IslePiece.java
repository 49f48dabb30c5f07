/*
 * Represents one floating island as a structure piece whose only state is an IsleSpec. A piece is
 * created from a spec during generation or restored from a saved tag, and write and read must use
 * the same keys for the spec to survive a save. At placement, postProcess rebuilds the isle shape
 * from the spec and draws the body, then each tree whose base column lies in the given box, then
 * the shrine and ruin when their flags are set, each limited to that box.
 */
package dev.vellelio.core.isles;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * One floating island, drawn from its {@link IsleSpec}: body, trees, and optionally a shrine
 * or ruin.
 */
public final class IslePiece extends StructurePiece {

    /** Piece height above the top block: room for mound and trees. */
    public static final int HEADROOM = 24;

    private final IsleSpec spec;

    public IslePiece(IsleSpec spec) {
        // The bounding box is computed from the spec alone, so it is fixed before the field is
        // assigned.
        super(IsleRegistry.ISLE_PIECE.get(), 0, box(spec));
        this.spec = spec;
    }

    public IslePiece(CompoundTag tag) {
        super(IsleRegistry.ISLE_PIECE.get(), tag);
        // The superclass reads its own data from the tag; the spec comes from the keys set by
        // write.
        this.spec = read(tag);
    }

    public IsleSpec spec() {
        return spec;
    }

    /** The piece box: the isle's radius plus one, from just below the tip to the headroom. */
    public static BoundingBox box(IsleSpec s) {
        // The box reaches one block past the rim on each side: radius 8 at x = 100 gives x 91 to
        // 109. Its top is capped at 319, so top 300 plus headroom 24 yields 319, not 324.
        int r = s.radius() + 1;
        return new BoundingBox(s.x() - r, s.tip() - 2, s.z() - r,
                s.x() + r, Math.min(319, s.top() + HEADROOM), s.z() + r);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        write(spec, tag);
    }

    /**
     * Key names here must match read exactly, or a saved isle reloads with wrong values.
     */
    public static void write(IsleSpec s, CompoundTag tag) {
        tag.putInt("X", s.x());
        tag.putInt("Z", s.z());
        tag.putInt("R", s.radius());
        tag.putString("Size", s.size().id());
        tag.putInt("Top", s.top());
        tag.putInt("Depth", s.depth());
        tag.putLong("Seed", s.seed());
        tag.putBoolean("Lode", s.lode());
        tag.putBoolean("Shrine", s.shrine());
        tag.putInt("Trees", s.trees());
        tag.putInt("Crystals", s.crystals());
        tag.putBoolean("Ruin", s.ruin());
    }

    /**
     * CompoundTag getters return zero or false for absent keys, and an unknown size id falls back
     * to SMALL.
     */
    public static IsleSpec read(CompoundTag tag) {
        return new IsleSpec(
                tag.getInt("X"), tag.getInt("Z"), tag.getInt("R"),
                IsleSize.byId(tag.getString("Size")).orElse(IsleSize.SMALL),
                tag.getInt("Top"), tag.getInt("Depth"), tag.getLong("Seed"),
                tag.getBoolean("Lode"), tag.getBoolean("Shrine"),
                tag.getInt("Trees"), tag.getInt("Crystals"), tag.getBoolean("Ruin"));
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager,
                            ChunkGenerator generator, RandomSource random,
                            BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        IsleShape shape = IsleShape.of(spec);
        IsleWriter.body(level, shape, box);
        for (IsleShape.Tree t : shape.trees()) {
            // Only x and z matter in this test, so a tree is drawn just in the call whose box
            // covers its base column.
            if (box.isInside(t.x(), box.minY(), t.z())) {
                IsleWriter.tree(level, generator, shape, t);
            }
        }
        if (spec.shrine()) IsleWriter.shrine(level, spec, box);
        if (spec.ruin()) IsleRuin.place(level, spec, box);
    }
}
