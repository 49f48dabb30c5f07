// Stand-in for Minecraft's LevelAccessor: read and write access to a level.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Reads and writes a level. */
public interface LevelAccessor extends LevelReader {
    /** Sets a block; flags are the {@link Block} UPDATE_* bits. Returns whether anything changed. */
    boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft);

    default boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    /** Removes the block (sets air, or the fluid's block). */
    boolean removeBlock(BlockPos pos, boolean moved);

    /** Breaks the block, dropping its items when asked. */
    default boolean destroyBlock(BlockPos pos, boolean drop) {
        return destroyBlock(pos, drop, null);
    }

    boolean destroyBlock(BlockPos pos, boolean drop, @Nullable net.minecraft.world.entity.Entity breaker);

    RandomSource getRandom();

    @Nullable
    MinecraftServer getServer();

    /** The time of day in ticks (day 0 starts at 0). */
    long dayTime();

    /** Tells the neighbours of a position that its block changed. */
    void blockUpdated(BlockPos pos, Block block);

    /** Plays a sound to everyone near except the player. */
    void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);

    /** Shows a particle (client side only). */
    void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz);
}
