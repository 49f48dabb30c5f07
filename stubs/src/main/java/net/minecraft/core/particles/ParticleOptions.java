// Stand-in for Minecraft's ParticleOptions: what a particle effect is drawn with.
package net.minecraft.core.particles;

/** A particle and its settings. */
public interface ParticleOptions {
    /** The kind of particle. */
    ParticleType<?> getType();
}
