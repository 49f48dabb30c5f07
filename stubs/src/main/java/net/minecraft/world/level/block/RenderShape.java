// Stand-in for Minecraft's RenderShape: how a block is drawn.
package net.minecraft.world.level.block;

/** Drawn as a model, by a block entity renderer only, or not at all. */
public enum RenderShape {
    INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL
}
