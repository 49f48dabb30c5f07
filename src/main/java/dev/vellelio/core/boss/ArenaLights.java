package dev.vellelio.core.boss;

import dev.vellelio.core.origin.OriginArena;
import dev.vellelio.core.origin.OriginRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * The arena lights out: every lantern (pearlescent froglight or sea lantern) in the
 * band y 64..66 around the arena is swapped for a dark block, and later the same
 * positions are restored.
 *
 * <p>The positions are scanned from the world, never assumed, so the relit list is
 * exactly what went out.
 */
public final class ArenaLights {
    private ArenaLights() {}

    /** The block a relit lantern becomes. */
    public static final BlockState LIT = Blocks.PEARLESCENT_FROGLIGHT.defaultBlockState();
    /** The dark block an extinguished lantern becomes. */
    static final BlockState OUT = Blocks.POLISHED_BLACKSTONE.defaultBlockState();

    /** Whether lights-out applies here at all. */
    public static boolean applies(ServerLevel level) {
        return level.dimension() == OriginRegistry.ORIGIN;
    }

    /**
     * Whether a living Primordial is within 48 blocks of {@code pos}.
     */
    public static boolean bossNear(ServerLevel level, BlockPos pos) {
        // The box is a cube reaching 48 blocks along each axis, not a sphere.
        return !level.getEntities(BossRegistry.PRIMORDIAL.get(), new AABB(pos).inflate(48.0),
                LivingEntity::isAlive).isEmpty();
    }

    /**
     * The positions of every lit lantern around the arena, read from the loaded world.
     */
    public static List<BlockPos> lit(ServerLevel level) {
        List<BlockPos> out = new ArrayList<>();
        // The scan is a square centred on x = 0, z = 0, one block past the radius; with radius 20
        // that is 43 × 43 × 3 = 5547 positions.
        int r = OriginArena.radius() + 1;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = 64; y <= 66; y++) {
            for (int x = -r; x <= r; x++) {
                for (int z = -r; z <= r; z++) {
                    p.set(x, y, z);
                    if (!level.isLoaded(p)) continue;
                    if (isLantern(level.getBlockState(p))) {
                        // The mutable position is reused on every iteration, so each match needs
                        // its own copy.
                        out.add(p.immutable());
                    }
                }
            }
        }
        return out;
    }

    static boolean isLantern(BlockState state) {
        return state.is(Blocks.PEARLESCENT_FROGLIGHT) || state.is(Blocks.SEA_LANTERN);
    }

    /**
     * Extinguishes every lit lantern and returns the exact set that went out, so the
     * restore can relight the same positions.
     */
    public static List<BlockPos> extinguish(ServerLevel level) {
        // Outside The Origin nothing goes out and the empty list makes the later relight a no-op.
        if (!applies(level)) return List.of();
        List<BlockPos> out = lit(level);
        for (BlockPos p : out) {
            // Sea lanterns go dark too, and relight turns every stored position into a froglight,
            // so a sea lantern comes back as a froglight.
            level.setBlock(p, OUT, Block.UPDATE_ALL);
        }
        return out;
    }

    /**
     * Relights the stored positions that are loaded and still hold the dark block.
     * Returns the number of lanterns back up.
     */
    public static int relight(ServerLevel level, List<BlockPos> positions) {
        int n = 0;
        for (BlockPos p : positions) {
            if (!level.isLoaded(p)) continue;
            // Only positions still holding the dark block are relit, so anything placed there
            // since is left alone and not counted.
            if (level.getBlockState(p).is(OUT.getBlock())) {
                level.setBlock(p, LIT, Block.UPDATE_ALL);
                n++;
            }
        }
        return n;
    }
}
