/*
 * Defines the Wayshrine Stone block, whose single block-state property KIND ranges over
 * WayshrineKind, with FOREST_RING as the default. The codec builds the block from its properties
 * alone, and createBlockStateDefinition registers KIND so the constructor can set it on the
 * default state.
 */
package dev.vellelio.core.wayshrine;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * The placeable Wayshrine Stone: a block whose only property is the kind
 * of Wayshrine it belongs to.
 */
public final class WayshrineStoneBlock extends Block {

    public static final MapCodec<WayshrineStoneBlock> CODEC = simpleCodec(WayshrineStoneBlock::new);
    public static final EnumProperty<WayshrineKind> KIND =
            EnumProperty.create("kind", WayshrineKind.class);

    public WayshrineStoneBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Works only because the Block constructor has already built stateDefinition with KIND
        // added by createBlockStateDefinition.
        registerDefaultState(stateDefinition.any().setValue(KIND, WayshrineKind.FOREST_RING));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(new Property[]{KIND});
    }
}
