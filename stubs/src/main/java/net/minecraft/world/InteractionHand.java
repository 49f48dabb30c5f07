// Stand-in for Minecraft's InteractionHand.
package net.minecraft.world;

/** The hand a player uses. */
public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
