/*
 * Wires the client side of the mod. One nested subscriber registers block-entity and entity
 * renderers and the Origin dimension's sky effects. The other forwards client tick,
 * level-render-stage, music selection, sound, fog colour and logout events to the package's other
 * client classes. Both subscribers are limited to the client dist, so none of this runs on a
 * dedicated server. The forwarding methods keep no state of their own; each passes one event to
 * fixed handlers in a fixed order.
 */
package dev.vellelio.core.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.vellelio.core.anchor.AnchorRegistry;
import dev.vellelio.core.boss.BossRegistry;
import dev.vellelio.core.client.boss.AgeShotRenderer;
import dev.vellelio.core.client.boss.PrimordialRenderer;
import dev.vellelio.core.client.boss.StarFallRenderer;
import dev.vellelio.core.crown.CrownRegistry;
import dev.vellelio.core.launch.LaunchRegistry;
import dev.vellelio.core.wayshrine.WayshrineRegistry;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.SelectMusicEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;

import org.joml.Matrix4f;

/** Client wiring: the renderers, the Origin sky, and the package's tick, render, music and fog hooks. */
public final class ClientEvents {
    /** The dimension effects id of the Origin (a dimension type's "effects"). */
    public static final ResourceLocation ORIGIN_EFFECTS = ResourceLocation.fromNamespaceAndPath("vellelio", "origin");

    private ClientEvents() {}

    /** Renderers and the Origin sky. */
    @EventBusSubscriber(modid = "vellelio", value = Dist.CLIENT)
    public static final class ModEvents {
        private ModEvents() {}

        /**
         * Pairs each registered block-entity type and entity type with the factory the game calls
         * to build its renderer. The registry holders are read with get(), so they must already be
         * registered when this event fires. The thrown shard reuses the vanilla thrown-item
         * renderer, which draws the entity's item turned toward the camera.
         */
        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerBlockEntityRenderer(CrownRegistry.STAR_ANVIL_BE.get(), CrownRenderer::new);
            event.registerBlockEntityRenderer(CrownRegistry.LENS_MOUNT_BE.get(), LensMountRenderer::new);
            event.registerBlockEntityRenderer(LaunchRegistry.PROBE_CRADLE_BE.get(), LaunchRenderer::new);
            event.registerBlockEntityRenderer(AnchorRegistry.SKY_ANCHOR_BE.get(), SkyAnchorRenderer::new);
            event.registerBlockEntityRenderer(WayshrineRegistry.CORE_BE.get(), WayshrineCoreRenderer::new);
            event.registerEntityRenderer(BossRegistry.PRIMORDIAL.get(), PrimordialRenderer::new);
            event.registerEntityRenderer(BossRegistry.AGE_SHOT.get(), AgeShotRenderer::new);
            event.registerEntityRenderer(BossRegistry.STAR_FALL.get(), StarFallRenderer::new);
            event.registerEntityRenderer(BossRegistry.THROWN_SHARD.get(), ThrownItemRenderer::new);
        }

        @SubscribeEvent
        public static void effects(RegisterDimensionSpecialEffectsEvent event) {
            // Registers the effects under ORIGIN_EFFECTS, so any dimension type naming that id
            // gets them. A NaN cloud height means no clouds are drawn; the dimension also has no
            // ground horizon and no vanilla sky type, and neither forced bright lighting nor
            // constant ambient light.
            event.register(ORIGIN_EFFECTS, new DimensionSpecialEffects(Float.NaN, false,
                    DimensionSpecialEffects.SkyType.NONE, false, false) {
                @Override
                public Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float brightness) {
                    return fogColor;
                }

                @Override
                public boolean isFoggyAt(int x, int z) {
                    return false;
                }

                @Override
                public boolean renderSky(ClientLevel level, int ticks, float partialTick, Matrix4f modelView,
                        Camera camera, Matrix4f projection, boolean isFoggy, Runnable setupFog) {
                    // A shader pack draws its own sky.
                    if (OriginSky.irisShaders()) return false;
                    // Starts a fresh pose from the model-view matrix so OriginSky draws in camera
                    // space. The time passed is ticks plus the frame fraction: tick 400 with
                    // partialTick 0.25 gives 400.25, which keeps motion smooth between ticks.
                    // Returning true tells the game the sky is already drawn.
                    PoseStack pose = new PoseStack();
                    pose.mulPose(modelView);
                    OriginSky.draw(pose, projection, ticks + partialTick, false);
                    return true;
                }
            });
        }
    }

    /** The per-tick, per-frame, music, fog and logout hooks. */
    @EventBusSubscriber(modid = "vellelio", value = Dist.CLIENT)
    public static final class GameEvents {
        private GameEvents() {}

        @SubscribeEvent
        public static void tick(ClientTickEvent.Post event) {
            // Runs after every client tick, in this order: sky, then launch effects, then shrine
            // ambience.
            Minecraft mc = Minecraft.getInstance();
            OriginSky.tick(mc);
            LaunchFx.tick(mc);
            ShrineAmbience.tick(mc);
        }

        @SubscribeEvent
        public static void renderStage(RenderLevelStageEvent event) {
            // Each handler receives every stage event, in this order: sky streaks, launch effects,
            // then the Ark.
            SkyStreaks.onRenderStage(event);
            LaunchFx.onRenderStage(event);
            ArkClient.onRenderStage(event);
        }

        @SubscribeEvent
        public static void music(SelectMusicEvent event) {
            AgeMusic.onSelect(event);
        }

        @SubscribeEvent
        public static void sound(PlaySoundEvent event) {
            AgeMusic.onPlaySound(event);
        }

        @SubscribeEvent
        public static void fogColor(ViewportEvent.ComputeFogColor event) {
            OriginSky.onFogColor(event);
        }

        @SubscribeEvent
        public static void loggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
            // Clears these four modules when the player leaves a world or server, so their state
            // does not carry into the next session; OriginSky and ShrineAmbience are not reset
            // here.
            AgeMusic.reset();
            ArkClient.reset();
            LaunchFx.reset();
            SkyStreaks.reset();
        }
    }
}
