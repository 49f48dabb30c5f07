package dev.vellelio.core.perf;

import dev.vellelio.core.config.ServerConfig;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.SectionPos;
import net.minecraft.world.level.Level;

public final class RegrowthGuard {
    private static final AtomicLong LOOKED = new AtomicLong();
    private static final AtomicLong SKIPPED = new AtomicLong();

    private RegrowthGuard() {}

    /**
     * Whether the regrowth spread may look at the given block column. When the config
     * limits regrowth to loaded chunks, a column in an unloaded chunk is refused. Both
     * outcomes are counted.
     */
    public static boolean mayLook(Level level, int blockX, int blockZ) {
        // With the config off, every column may be looked at and is counted as looked.
        if (ServerConfig.regrowthLoadedChunksOnly()
            && !level.hasChunk(SectionPos.blockToSectionCoord(blockX), SectionPos.blockToSectionCoord(blockZ))) {
            SKIPPED.incrementAndGet();
            return false;
        }
        LOOKED.incrementAndGet();
        return true;
    }

    /**
     * The order is [looked, skipped]; RegrowthProbe reads the counts by index.
     */
    public static long[] counts() {
        return new long[] { LOOKED.get(), SKIPPED.get() };
    }

    /**
     * The two counters are reset one after the other, not together.
     */
    public static void reset() {
        LOOKED.set(0);
        SKIPPED.set(0);
    }
}
