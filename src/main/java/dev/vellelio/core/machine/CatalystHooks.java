package dev.vellelio.core.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Replaceable bridges for the catalyst. No-op defaults stay in place until an integration
 * installs its own implementation.
 */
public final class CatalystHooks {
    private CatalystHooks() {}

    /** Takes {@code cost} source within {@code range} of the block; true when paid. */
    public interface Source { boolean take(Level level, BlockPos source, int range, int cost); }

    /** Rotation speed in RPM at the block, or 0 when there is none. */
    public interface Rotation { double rpm(Level level, BlockPos pos); }

    /** Advances a multiblock by one tick; false when the block entity is not handled. */
    public interface Ticker { boolean tick(Level level, BlockEntity entity); }

    /**
     * Volatile so a replacement installed on one thread is seen by ticking threads. With the
     * defaults, rotation is 0, any positive source cost is never paid, and only blocks with their
     * own ticker are advanced.
     */
    public static volatile Source source = (level, pos, range, cost) -> false;
    public static volatile Rotation rotation = (level, pos) -> 0;
    public static volatile Ticker multiblock = (level, entity) -> false;
}
