/*
 * Widens what the optional falling-trees library counts as one tree. isMatchingLog's answer is
 * extended using the TreeFamily grouping of block registry names, and the reach check in
 * isWithinDistance gets a larger limit. Both hooks only change values produced by the target
 * class.
 */
package dev.vellelio.core.mixin.eft;

import dev.vellelio.core.compat.eft.TreeFamily;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Also treats a block as part of the tree when it passes baseBlockCheck and
// TreeFamily counts it as the same tree as the initial block.
@Pseudo
@Mixin(targets = "me.adda.enhanced_falling_trees.trees.DefaultTree", remap = false)
public abstract class DefaultTreeMixin {

    @Shadow public abstract boolean baseBlockCheck(BlockState some);

    @Inject(method = "isMatchingLog(Lnet/minecraft/world/level/block/state/BlockState;" +
            "Lnet/minecraft/world/level/block/state/BlockState;)Z",
            at = @At("RETURN"), cancellable = true)
    private void vellelio$wholeTree(BlockState some, BlockState initial,
                                    CallbackInfoReturnable<Boolean> cir) {
        // A true result is kept as it is, and a block that fails baseBlockCheck is never promoted,
        // so this hook can only turn some false answers into true.
        if (cir.getReturnValueZ() || !baseBlockCheck(some)) return;
        // Both blocks are compared by their registry keys rendered as namespace:path strings,
        // which is the form TreeFamily.sameTree receives.
        if (TreeFamily.sameTree(
                BuiltInRegistries.BLOCK.getKey(some.getBlock()).toString(),
                BuiltInRegistries.BLOCK.getKey(initial.getBlock()).toString())) {
            cir.setReturnValue(true);
        }
    }

    // raise the distance limit from 32 to 64 blocks
    @ModifyConstant(method = "isWithinDistance(Lnet/minecraft/core/BlockPos;" +
            "Lnet/minecraft/core/BlockPos;Lnet/minecraft/core/BlockPos;II)Z",
            constant = @Constant(intValue = 32))
    private int vellelio$tallTrees(int max) {
        // With no ordinal given, every 32 literal in isWithinDistance becomes 64, whatever value
        // the max parameter holds.
        return 64;
    }
}
