/*
 * Supplies the primordial boss's geo model, drawn translucent. After the keyframed animation runs,
 * it sets two bones from code. The halo bone's X rotation eases toward the tilt for the current
 * phase, and the eased value is stored on the entity so it carries over between frames. The
 * halo_spin bone's Y rotation follows game time.
 */
package dev.vellelio.core.client.boss;

import dev.vellelio.core.boss.PrimordialEntity;
import dev.vellelio.core.boss.PrimordialGeometry;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;

/** Eases the halo tilt toward the phase target and spins the halo continuously. */
public final class PrimordialModel extends DefaultedEntityGeoModel<PrimordialEntity> {

    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("vellelio", "primordial");

    public PrimordialModel() {
        super(ID);
    }

    @Override
    public RenderType getRenderType(PrimordialEntity animatable, ResourceLocation texture) {
        return RenderType.entityTranslucent(texture);
    }

    @Override
    public void setCustomAnimations(PrimordialEntity e, long instanceId, AnimationState<PrimordialEntity> s) {
        // Runs the default handling first, so the rotations set below are the last applied this
        // pass.
        super.setCustomAnimations(e, instanceId, s);

        // Ease the halo tilt toward the phase target; snap to it on the first frame.
        float want = PrimordialGeometry.tilt(e.phase());
        // Each call closes 5% of the remaining gap: from 0 toward 1.0 it gives 0.05, then 0.0975.
        // The rate therefore depends on how often this runs. A NaN value is treated as unset and
        // jumps straight to the target.
        e.clientTilt = Float.isNaN(e.clientTilt) ? want : Mth.lerp(0.05F, e.clientTilt, want);

        GeoBone halo = getAnimationProcessor().getBone("halo");
        GeoBone spin = getAnimationProcessor().getBone("halo_spin");
        // Both bones are looked up by name and skipped if absent.
        if (halo != null) halo.setRotX(e.clientTilt);
        // Adding the partial tick keeps the spin smooth between game ticks.
        if (spin != null) spin.setRotY(PrimordialGeometry.spin(e.level().getGameTime() + s.getPartialTick()));
    }
}
