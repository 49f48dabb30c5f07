// Stand-in for TFC's IPlayerInfo: a player's TFC data.
package net.dries007.tfc.common.player;

/** What TFC keeps per player. */
public interface IPlayerInfo {
    /** The factor nutrition applies to maximum health. */
    float getHealthModifier();
}
