package dev.vellelio.core.mixin.tfcrf;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.vellelio.core.perf.RegrowthGuard;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

// The regrowth spread looks at a column only through RegrowthGuard: a column in an unloaded
// chunk reads as a barrier, so nothing grows into it and the chunk is not loaded.
@Pseudo
@Mixin(targets = "tfcrf.common.recipes.RegrowthRecipe", remap = false)
public abstract class RegrowthRecipeMixin {

    @WrapOperation(method = "tryToSpread", require = 0,
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;getBlockState"
                    + "(Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/level/block/state/BlockState;"))
    private static BlockState vellelio$loadedOnly(Level level, BlockPos pos, Operation<BlockState> original) {
        return RegrowthGuard.mayLook(level, pos.getX(), pos.getZ())
                ? original.call(level, pos) : Blocks.BARRIER.defaultBlockState();
    }
}
