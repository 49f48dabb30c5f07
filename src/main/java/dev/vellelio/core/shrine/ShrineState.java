package dev.vellelio.core.shrine;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The shrine as the blessing code reads it, refreshed by {@link ShrineService} from the saved data and
 * the world's Age. Null while the world has no heart (read as broken, nothing awake).
 */
public final class ShrineState {
    private static volatile Snapshot current;

    private ShrineState() {
    }

    /**
     * The heart's place, whether the rings of the awakened tiers stand, and how many tiers are awake.
     */
    public record Snapshot(ResourceKey<Level> dimension, BlockPos heart, boolean intact, int awakened) {
    }

    /** The last snapshot, or null without a heart. */
    @Nullable
    public static Snapshot get() {
        return current;
    }

    /** Replaces the snapshot; true when it changed. */
    static boolean set(@Nullable Snapshot next) {
        if (Objects.equals(current, next)) return false;
        current = next;
        return true;
    }

    /** Forgets the snapshot (server stopped). */
    static void clear() {
        current = null;
    }
}
