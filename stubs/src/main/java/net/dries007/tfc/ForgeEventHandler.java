// Stand-in for TFC's ForgeEventHandler: the game-bus handlers (a mixin target of the tree).
package net.dries007.tfc;

import net.dries007.tfc.common.player.IPlayerInfo;

/** TFC's game event handlers. */
public final class ForgeEventHandler {
    private ForgeEventHandler() {
    }

    /** Damage to a player scaled by nutrition: more health, the same share of damage. */
    public static float onLivingHurt(IPlayerInfo info, float amount) {
        return amount * info.getHealthModifier();
    }
}
