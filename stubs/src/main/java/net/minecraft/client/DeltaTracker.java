// Stand-in for Minecraft's DeltaTracker: the partial tick of a frame.
package net.minecraft.client;

/** Supplies the fraction of a tick that has passed at a frame. */
public interface DeltaTracker {
    /** A tracker at the start of a tick. */
    DeltaTracker ZERO = paused -> 0.0F;

    /** The partial tick of the game time; frozen while paused unless asked to ignore that. */
    float getGameTimeDeltaPartialTick(boolean ignoreFrozenGame);
}
