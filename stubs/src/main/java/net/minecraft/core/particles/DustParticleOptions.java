// Stand-in for Minecraft's DustParticleOptions: coloured redstone-like dust.
package net.minecraft.core.particles;

import org.joml.Vector3f;

/** Dust of a colour (r, g, b in 0..1) and scale. */
public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        // Stored unclamped; Minecraft clamps to 0.01..4.
        this.scale = scale;
    }

    public Vector3f getColor() {
        return color;
    }

    public float getScale() {
        return scale;
    }

    @Override
    public ParticleType<DustParticleOptions> getType() {
        return ParticleTypes.DUST;
    }
}
