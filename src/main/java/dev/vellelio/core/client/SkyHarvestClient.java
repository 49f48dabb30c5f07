/*
 * This class wires the sky harvest content into the client. It registers the storm rod menu's
 * screen, gives the aurora light fluid its still and flowing textures, and replaces the vanilla
 * thunder sound when a bolt lands on a storm rod. The registration methods only hand factories and
 * texture locations to the loader. The sound handler runs on every sound played and leaves all of
 * them untouched except one case.
 */
package dev.vellelio.core.client;

import dev.vellelio.core.sky.HarvestRegistry;
import dev.vellelio.core.sky.StormRodBlock;
import dev.vellelio.core.sky.StormRodMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/** Client wiring for the sky harvest content: fluid look, menu screen, storm strike. */
public final class SkyHarvestClient {

    private SkyHarvestClient() {}

    /**
     * These texture paths are returned by the fluid's client extension below.
     */
    static final ResourceLocation STILL =
            ResourceLocation.fromNamespaceAndPath("vellelio", "block/aurora_light_still");
    static final ResourceLocation FLOW =
            ResourceLocation.fromNamespaceAndPath("vellelio", "block/aurora_light_flow");

    /** Menu screens and the fluid's client extensions. */
    @EventBusSubscriber(modid = "vellelio", value = Dist.CLIENT)
    public static final class ModEvents {

        private ModEvents() {}

        @SubscribeEvent
        public static void screens(RegisterMenuScreensEvent event) {
            // The factory builds a new StormRodScreen each time the server opens this menu type.
            event.register(HarvestRegistry.STORM_ROD_MENU.get(),
                    (StormRodMenu menu, Inventory inventory, Component title) ->
                            new StormRodScreen(menu, inventory, title));
        }

        @SubscribeEvent
        public static void fluids(RegisterClientExtensionsEvent event) {
            // Only the two texture getters are overridden; every other client fluid property keeps
            // its default.
            event.registerFluidType(new IClientFluidTypeExtensions() {
                @Override
                public ResourceLocation getStillTexture() {
                    return STILL;
                }

                @Override
                public ResourceLocation getFlowingTexture() {
                    return FLOW;
                }
            }, HarvestRegistry.AURORA_LIGHT_TYPE.get());
        }
    }

    /** The storm strike sound. */
    @EventBusSubscriber(modid = "vellelio", value = Dist.CLIENT)
    public static final class GameEvents {

        private GameEvents() {}

        @SubscribeEvent
        public static void sound(PlaySoundEvent event) {
            SoundInstance s = event.getSound();
            // Sounds are matched by their location, so any instance of the thunder event passes,
            // whatever its source or volume.
            if (s == null
                    || !SoundEvents.LIGHTNING_BOLT_THUNDER.getLocation().equals(s.getLocation())) {
                return;
            }
            ClientLevel level = Minecraft.getInstance().level;
            if (level == null) {
                return;
            }
            // only thunder right above a storm rod's upper half is swapped
            // for the strike sound; all other thunder plays as usual
            BlockState tip = level.getBlockState(
                    BlockPos.containing(s.getX(), s.getY() - 0.5, s.getZ()));
            // The block checked is the one containing a point half a block below the sound origin:
            // a sound at y 70.0 tests block y 69. The sound is swapped only if that block is a
            // storm rod in its upper half.
            if (tip.is(HarvestRegistry.STORM_ROD.get())
                    && tip.getValue(StormRodBlock.HALF) == DoubleBlockHalf.UPPER) {
                // The replacement keeps the thunder's position and uses the weather channel at
                // volume 4.0. Its pitch is random, drawn from 0.8 up to 1.0.
                event.setSound(new SimpleSoundInstance(
                        HarvestRegistry.STORM_ROD_STRIKE.get(), SoundSource.WEATHER,
                        4.0F, 0.8F + level.random.nextFloat() * 0.2F,
                        level.random, s.getX(), s.getY(), s.getZ()));
            }
        }
    }
}
