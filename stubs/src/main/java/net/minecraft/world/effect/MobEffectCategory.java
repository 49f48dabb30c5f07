// Stand-in for Minecraft's MobEffectCategory: whether an effect helps or harms.
package net.minecraft.world.effect;

/** Effect categories. */
public enum MobEffectCategory {
    BENEFICIAL, HARMFUL, NEUTRAL
}
