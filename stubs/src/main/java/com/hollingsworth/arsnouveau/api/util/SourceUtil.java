// Stand-in for Ars Nouveau's SourceUtil: takes Source from the source jars near a block.
package com.hollingsworth.arsnouveau.api.util;

import com.hollingsworth.arsnouveau.api.source.ISpecialSourceProvider;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** The jars are kept per level by position; {@link #fill} stands for a player filling one. */
public final class SourceUtil {
    private static final Map<Level, Map<BlockPos, Integer>> JARS = new WeakHashMap<>();

    private SourceUtil() {
    }

    /** Puts Source into the jar at the position; returns what it holds now. */
    public static synchronized int fill(Level level, BlockPos jar, int source) {
        return JARS.computeIfAbsent(level, l -> new ConcurrentHashMap<>()).merge(jar.immutable(), source, Integer::sum);
    }

    /** Takes the Source from one jar within range that holds enough; that jar, or null when none does. */
    @Nullable
    public static synchronized ISpecialSourceProvider takeSourceWithParticles(BlockPos pos, Level level, int range, int source) {
        // Nothing is shown here; Ars Nouveau also spawns particles travelling from the jar to pos.
        for (Map.Entry<BlockPos, Integer> jar : JARS.getOrDefault(level, Map.of()).entrySet()) {
            if (jar.getKey().closerThan(pos, range + 1) && jar.getValue() >= source) {
                jar.setValue(jar.getValue() - source);
                return jar::getKey;
            }
        }
        return null;
    }
}
