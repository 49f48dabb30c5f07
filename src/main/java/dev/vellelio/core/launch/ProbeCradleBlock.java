package dev.vellelio.core.launch;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** The probe cradle of the launch complex: its block entity carries the probe's flight for the client. */
public class ProbeCradleBlock extends Block implements EntityBlock {
    public ProbeCradleBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ProbeCradleBlockEntity(pos, state);
    }
}
