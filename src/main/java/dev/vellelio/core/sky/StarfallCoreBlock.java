/*
 * Declares the Starfall crater core as a block with two states, HOT and METAL, backed by a
 * StarfallCoreBlockEntity. On the server the block entity's static serverTick is called every
 * tick. The block sets only the defaults; no other shown code changes the states.
 */
package dev.vellelio.core.sky;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** The core of a Starfall crater: HOT until its site cools, of the site's metal. */
public class StarfallCoreBlock extends Block implements EntityBlock {
    public static final BooleanProperty HOT = BooleanProperty.create("hot");
    public static final EnumProperty<SkyMetal> METAL = EnumProperty.create("metal", SkyMetal.class);

    public StarfallCoreBlock(BlockBehaviour.Properties props) {
        super(props);
        // A freshly placed core starts cold and of meteoric iron; setValue would throw here if
        // both properties were not added in createBlockStateDefinition.
        registerDefaultState(stateDefinition.any().setValue(HOT, false).setValue(METAL, SkyMetal.METEORIC_IRON));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HOT, METAL);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StarfallCoreBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The type check guards the cast to StarfallCoreBlockEntity. The client gets no ticker, so
        // ticking happens only on the server.
        return level.isClientSide || type != SkyRegistry.STARFALL_CORE_BE.get() ? null
                : (l, p, s, be) -> StarfallCoreBlockEntity.serverTick(l, p, s, (StarfallCoreBlockEntity) be);
    }
}
