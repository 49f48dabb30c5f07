/*
 * A plain block whose only custom behaviour is lighting: skylight passes straight down through it,
 * and it takes nothing from any light passing through.
 */
package dev.vellelio.core.isles;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Skystone, the Drifting Isles' stone: it lets skylight through and blocks no light.
 */
public final class SkystoneBlock extends Block
{
    /**
     * The codec carries only the block properties, matching the single-argument constructor.
     */
    public static final MapCodec<SkystoneBlock> CODEC = simpleCodec(SkystoneBlock::new);

    public SkystoneBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec()
    {
        return CODEC;
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos)
    {
        return true;
    }

    @Override
    protected int getLightBlock(BlockState state, BlockGetter level, BlockPos pos)
    {
        // Zero opacity lets light of any kind cross this block without dimming.
        return 0;
    }
}
