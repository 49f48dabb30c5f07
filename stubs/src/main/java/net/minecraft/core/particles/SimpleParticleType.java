// Stand-in for Minecraft's SimpleParticleType: a particle without settings.
package net.minecraft.core.particles;

/** A particle kind that is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(boolean overrideLimiter) {
        super(overrideLimiter);
    }

    @Override
    public SimpleParticleType getType() {
        return this;
    }
}
