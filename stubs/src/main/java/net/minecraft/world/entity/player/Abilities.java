// Stand-in for Minecraft's Abilities: what a player's game mode lets them do.
package net.minecraft.world.entity.player;

/** A player's abilities. */
public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    /** Creative building: placing takes no items. */
    public boolean instabuild;
    public boolean mayBuild = true;
}
