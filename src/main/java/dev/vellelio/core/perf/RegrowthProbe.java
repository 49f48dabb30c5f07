package dev.vellelio.core.perf;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Drives {@code RegrowthRecipe.tryToSpread} from a command so it can be measured without
 * waiting for grass. Reflective, because TFC Regrowing Forests is not a compile
 * dependency; if it is absent the probe says so rather than failing. The spread is real,
 * so it changes the world where it is run.
 */
public final class RegrowthProbe {
    private RegrowthProbe() {}

    public static List<String> spread(ServerLevel level, BlockPos pos, int times) {
        List<String> out = new ArrayList<>();
        BlockState state = level.getBlockState(pos);
        final Method m;
        try {
            // Looked up by name at run time, so a missing mod shows up here as a
            // ReflectiveOperationException.
            Class<?> recipe = Class.forName("tfcrf.common.recipes.RegrowthRecipe");
            m = recipe.getMethod("tryToSpread", BlockState.class, Level.class, BlockPos.class, RandomSource.class);
        } catch (ReflectiveOperationException e) {
            out.add("TFC Regrowing Forests not found: " + e);
            return out;
        }
        int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ());
        out.add(state + " at " + pos.toShortString() + ", ground " + ground
            + ", randomly ticking " + state.isRandomlyTicking());
        // The counters are global, so any other regrowth during the run also lands in the
        // difference.
        long[] before = RegrowthGuard.counts();
        // The loaded-chunk count before and after shows whether the spreads loaded chunks.
        int chunksBefore = level.getChunkSource().getLoadedChunksCount();
        long t0 = System.nanoTime();
        int errors = 0;
        for (int i = 0; i < times; i++) {
            try {
                // The method is static, hence the null receiver. The state is read once before the
                // loop, so later spreads still pass the original state even if the block has
                // changed.
                m.invoke(null, state, level, pos, level.random);
            } catch (ReflectiveOperationException e) {
                errors++;
            }
        }
        // Integer division truncates, so a run under 1 ms reports 0 ms.
        long ms = (System.nanoTime() - t0) / 1_000_000L;
        long[] after = RegrowthGuard.counts();
        int chunksAfter = level.getChunkSource().getLoadedChunksCount();
        out.add(times + " spreads in " + ms + " ms ("
            + String.format(Locale.ROOT, "%.2f", (double) ms / Math.max(1, times)) + " ms each); "
            + "looked " + (after[0] - before[0]) + ", skipped " + (after[1] - before[1]) + "; "
            + "loaded chunks " + chunksBefore + " -> " + chunksAfter
            + (errors > 0 ? "; " + errors + " errors" : ""));
        return out;
    }
}
