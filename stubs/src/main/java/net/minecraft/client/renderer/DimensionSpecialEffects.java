// Stand-in for Minecraft's DimensionSpecialEffects (with NeoForge's sky hook): how a dimension's sky and fog look.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** The sky, clouds and fog of a dimension type. */
public abstract class DimensionSpecialEffects {
    private final float cloudLevel;
    private final boolean hasGround;
    private final SkyType skyType;
    private final boolean forceBrightLightmap;
    private final boolean constantAmbientLight;

    protected DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType,
            boolean forceBrightLightmap, boolean constantAmbientLight) {
        this.cloudLevel = cloudLevel;
        this.hasGround = hasGround;
        this.skyType = skyType;
        this.forceBrightLightmap = forceBrightLightmap;
        this.constantAmbientLight = constantAmbientLight;
    }

    /** The fog colour at a brightness. */
    public abstract Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float brightness);

    /** Whether there is thick fog at a column. */
    public abstract boolean isFoggyAt(int x, int z);

    /** Draws the sky itself; true means vanilla's sky is skipped. */
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, Matrix4f modelViewMatrix, Camera camera,
            Matrix4f projectionMatrix, boolean isFoggy, Runnable setupFog) {
        return false;
    }

    /** The kind of sky vanilla draws. */
    public enum SkyType {
        NONE,
        NORMAL,
        END
    }
}
