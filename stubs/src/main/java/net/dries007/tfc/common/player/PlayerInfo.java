// Stand-in for TFC's PlayerInfo: thirst and nutrition of a player (a mixin target of the tree).
package net.dries007.tfc.common.player;

import net.minecraft.world.entity.player.Player;

/** Thirst falls a little each tick; nutrition gives the health modifier. */
public class PlayerInfo implements IPlayerInfo {
    public static final float MAX_THIRST = 100f;

    private float thirst = MAX_THIRST;
    private float healthModifier = 0.85f;

    public float getThirst() {
        return thirst;
    }

    public void setThirst(float value) {
        this.thirst = Math.max(0, Math.min(MAX_THIRST, value));
    }

    /** Thirst goes down by 1 every 1200 ticks (the stand-in's pace). */
    public void tick(Player player) {
        setThirst(thirst - 1f / 1200f);
    }

    @Override
    public float getHealthModifier() {
        return healthModifier;
    }

    public void setHealthModifier(float healthModifier) {
        this.healthModifier = healthModifier;
    }
}
