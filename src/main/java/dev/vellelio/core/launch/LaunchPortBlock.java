package dev.vellelio.core.launch;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** The launch port of the launch complex: its block entity exposes the control's item and fuel handlers. */
public class LaunchPortBlock extends Block implements EntityBlock {
    public LaunchPortBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LaunchPortBlockEntity(pos, state);
    }
}
