// Stand-in for Immersive Engineering's MultiblockHandler: the registered multiblocks.
package blusunrize.immersiveengineering.api.multiblocks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Multiblocks by unique name. */
public final class MultiblockHandler {
    private static final Map<ResourceLocation, IMultiblock> BY_NAME = new ConcurrentHashMap<>();

    private MultiblockHandler() {
    }

    public static void registerMultiblock(IMultiblock multiblock) {
        BY_NAME.put(multiblock.getUniqueName(), multiblock);
    }

    @Nullable
    public static IMultiblock getByUniqueName(ResourceLocation name) {
        return BY_NAME.get(name);
    }

    /** A multiblock formed with the hammer. */
    public interface IMultiblock {
        ResourceLocation getUniqueName();

        /** True when the state can be hammered to form this multiblock. */
        boolean isBlockTrigger(BlockState state, Direction side, @Nullable Level level);

        /** Forms the structure around the hammered position; false when it does not match. */
        boolean createStructure(Level level, BlockPos pos, Direction side, Player player);
    }
}
