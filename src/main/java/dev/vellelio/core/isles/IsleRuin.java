package dev.vellelio.core.isles;

import dev.vellelio.core.VellelioCore;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.jetbrains.annotations.Nullable;

/**
 * Places the ruin structure template on an isle marked as holding one.
 */
public final class IsleRuin {

    /**
     * The template is looked up through the structure manager at placement time. If it is missing,
     * place() logs a warning and writes nothing.
     */
    public static final ResourceLocation TEMPLATE =
            ResourceLocation.fromNamespaceAndPath("vellelio", "isle_ruin");

    /** The template's half-extent around its core. */
    public static final int HALF = 3;
    /** Height of the core above the template origin. */
    public static final int CORE_Y = 3;

    private IsleRuin() {}

    /** World position of the ruin's core at the isle top, if the isle has a site. */
    public static Optional<BlockPos> core(IsleSpec s) {
        return IsleRuinSite.site(s)
                .map(c -> new BlockPos(s.x() + c[0], s.top(), s.z() + c[1]));
    }

    /** Rotation derived from the isle seed, so it is stable per isle. */
    public static Rotation rotation(IsleSpec s) {
        // floorMod keeps the index in 0..3 even when the mixed seed is negative. The salt differs
        // from the one used for the placement random, so rotation and block randomness are
        // separate streams.
        return Rotation.values()[Math.floorMod(IsleLayout.mix(s.seed(), 0x2B1L), 4)];
    }

    /** The template's bounds at the isle's site; empty when there is no site. */
    public static Optional<BoundingBox> box(StructureTemplate t, IsleSpec s) {
        // box() and place() use the same rotation and origin, so this box covers exactly what
        // place() writes.
        return core(s).map(core -> t.getBoundingBox(
                new StructurePlaceSettings().setRotation(rotation(s)), origin(core, s)));
    }

    /** The origin that puts the template's core on the core block. */
    static BlockPos origin(BlockPos core, IsleSpec s) {
        // The offset (3, 3, 3) rotates with the template. With CLOCKWISE_90 it becomes (-3, 3, 3),
        // so the origin is core + (3, -3, -3).
        return core.subtract(new BlockPos(HALF, CORE_Y, HALF).rotate(rotation(s)));
    }

    /**
     * Pastes the template at the isle's site, clipped to {@code clip} when given.
     * Returns false when the isle has no ruin, no site, or the template is missing.
     */
    public static boolean place(ServerLevelAccessor level, IsleSpec s, @Nullable BoundingBox clip) {
        if (!s.ruin()) {
            return false;
        }
        Optional<BlockPos> core = core(s);
        Optional<StructureTemplate> t =
                level.getLevel().getStructureManager().get(TEMPLATE);
        // A missing site returns false silently. Only a missing template is logged.
        if (core.isEmpty() || t.isEmpty()) {
            if (t.isEmpty()) {
                VellelioCore.LOGGER.warn(
                        "Drifting Isles: no template {}; no ruin at {} {}",
                        TEMPLATE, s.x(), s.z());
            }
            return false;
        }
        // The random source is seeded from the isle, so every call for the same isle runs the
        // template processors identically. Separate clipped calls then join into one consistent
        // ruin.
        RandomSource rand = RandomSource.create(IsleLayout.mix(s.seed(), 0x2B2L));
        StructurePlaceSettings settings = new StructurePlaceSettings()
                .setRotation(rotation(s))
                .setRandom(rand);
        // With a clip box, only blocks inside it are written.
        if (clip != null) {
            settings.setBoundingBox(clip);
        }
        BlockPos origin = origin(core.get(), s);
        // UPDATE_CLIENTS sends the changes to clients without notifying neighbouring blocks.
        t.get().placeInWorld(level, origin, origin, settings, rand, Block.UPDATE_CLIENTS);
        return true;
    }
}
