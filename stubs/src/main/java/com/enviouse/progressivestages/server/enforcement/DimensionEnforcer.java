// Stand-in for ProgressiveStages' DimensionEnforcer: the dimension lock (a mixin target of the tree).
package com.enviouse.progressivestages.server.enforcement;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Dimension locks; the pack's definitions lock no dimension. */
public final class DimensionEnforcer {
    private DimensionEnforcer() {
    }

    /** True when the player may not enter the dimension; no dimension is locked here. */
    public static boolean isDimensionLockedForPlayer(ServerPlayer player, ResourceLocation dimension, String action) {
        return false;
    }
}
