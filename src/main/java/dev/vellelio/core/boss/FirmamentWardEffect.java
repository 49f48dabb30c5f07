package dev.vellelio.core.boss;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * The Firmament Ward: a beneficial effect with no behaviour of its own.
 */
public final class FirmamentWardEffect extends MobEffect {

    public FirmamentWardEffect() {
        // Same colour value as the singularity entry in ShotAge.COLORS.
        super(MobEffectCategory.BENEFICIAL, 0xF4F0FF);
    }
}
