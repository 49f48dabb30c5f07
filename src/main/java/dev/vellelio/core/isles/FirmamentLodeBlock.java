package dev.vellelio.core.isles;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** The Firmament Lode of a Drifting Isle: a mined lode is queued to re-form where it stood. */
public class FirmamentLodeBlock extends Block {
    public FirmamentLodeBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    /** Whether a re-forming lode may take the place of what stands there now: only of air or a replaceable block. */
    public static boolean reformsInto(BlockState now) {
        return now.isAir() || now.canBeReplaced();
    }

    @Override
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity be, ItemStack tool) {
        super.playerDestroy(level, player, pos, state, be, tool);
        if (level instanceof ServerLevel server) {
            IsleService.queueReform(server, pos);
        }
    }
}
