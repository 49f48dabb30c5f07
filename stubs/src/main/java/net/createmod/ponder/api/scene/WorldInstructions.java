// Stand-in for Ponder's WorldInstructions: changes to a scene's world.
package net.createmod.ponder.api.scene;

import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** World instructions of a scene. */
public interface WorldInstructions {
    void showSection(Selection selection, Direction fadeInDirection);

    ElementLink<WorldSectionElement> showIndependentSection(Selection selection, Direction fadeInDirection);

    void hideSection(Selection selection, Direction fadeOutDirection);

    void hideIndependentSection(ElementLink<WorldSectionElement> link, Direction fadeOutDirection);

    void moveSection(ElementLink<WorldSectionElement> link, Vec3 offset, int duration);

    void toggleRedstonePower(Selection selection);

    void modifyBlock(BlockPos pos, UnaryOperator<BlockState> stateFunc, boolean spawnParticles);

    <T extends BlockEntity> void modifyBlockEntityNBT(Selection selection, Class<T> beType, Consumer<CompoundTag> apply);
}
