// Stand-in for Minecraft's LevelRenderer: here only its light lookup, which sees full light everywhere.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Renders the level. */
public class LevelRenderer {
    /** The packed light at a position (the stand-in has no light engine: always full light). */
    public static int getLightColor(Level level, BlockPos pos) {
        return LightTexture.FULL_BRIGHT;
    }
}
