// Stand-in for Ponder's EffectInstructions: particles and indicators in a scene.
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;

/** Effect instructions of a scene. */
public interface EffectInstructions {
    void indicateRedstone(BlockPos pos);

    void indicateSuccess(BlockPos pos);
}
