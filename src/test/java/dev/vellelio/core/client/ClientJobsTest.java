/*
 * Drives the client side of the host example: once a player joins, the test reads the client's
 * Minecraft instance to check that server payloads reach their handlers, that a client command
 * writes the EMI audit, that the key, map, F3 and inventory-button gates follow the age the server
 * sends, and that each registered renderer and layer draws a frame. The tests share the host field
 * and the loaded flags on ModList, and stop puts both back after each test. Ages change through
 * stage or simulate commands followed by ImmersionService.broadcast, and client state is read
 * after that broadcast.
 */
package dev.vellelio.core.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.klikli_dev.modonomicon.client.render.MultiblockPreviewRenderer;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.vellelio.core.Host;
import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.anchor.AnchorRegistry;
import dev.vellelio.core.boss.BossRegistry;
import dev.vellelio.core.client.immersion.AgeIndicatorLayer;
import dev.vellelio.core.client.immersion.ClientAgeView;
import dev.vellelio.core.client.immersion.ClientAgeStatus;
import dev.vellelio.core.client.immersion.F3VeilClient;
import dev.vellelio.core.client.immersion.InventoryButtonGate;
import dev.vellelio.core.client.immersion.MapGateClient;
import dev.vellelio.core.client.immersion.WelcomeScreen;
import dev.vellelio.core.crown.CrownRegistry;
import dev.vellelio.core.immersion.ImmersionService;
import dev.vellelio.core.launch.LaunchRegistry;
import dev.vellelio.core.net.ArkSyncPayload;
import dev.vellelio.core.net.LaunchFxPayload;
import dev.vellelio.core.net.ShrinePreviewPayload;
import dev.vellelio.core.net.StarfallStreakPayload;
import dev.vellelio.core.sky.HarvestRegistry;
import dev.vellelio.core.wayshrine.WayshrineRegistry;

import host.HostServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of [client], run from the start in the host example and its client side (Alice's, the first to join). */
class ClientJobsTest {
    @TempDir
    Path dir;
    HostServer host;

    @AfterEach
    void stop() {
        // Tests mark these mods loaded to reach their code paths; resetting here keeps the flags
        // from carrying into the next test.
        ModList.get().setLoaded("modonomicon", false);
        ModList.get().setLoaded("emi", false);
        if (host != null) {
            host.stop();
        }
    }

    private ServerPlayer start() {
        // allowSimulate enables the ages simulate command used by the gate test.
        host = Host.start(dir, "[debug]", "allowSimulate = true");
        // Alice is the first to join, so she is the client's own player.
        return host.join("Alice");
    }

    /**
     * Reads a private static field by reflection, for client state that has no getter.
     */
    private static Object field(Class<?> cls, String name) throws ReflectiveOperationException {
        var f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    void thePayloadsTheServerSendsReachTheirHandlers() throws ReflectiveOperationException {
        ServerPlayer alice = start();
        Minecraft mc = Minecraft.getInstance();
        // The client's player is the server player who just joined.
        assertEquals(alice.getUUID(), mc.player.getUUID());
        assertEquals(AgeId.DAWN, ClientAgeStatus.get().age());
        host.run("vellelio stage grant Alice age_2");
        // The ceremony is already running right after the grant, before any broadcast.
        assertTrue(CeremonyPlayer.running());
        // The client's age status is read only after this broadcast.
        ImmersionService.broadcast(host.server());
        assertEquals(AgeId.AGE_2, ClientAgeStatus.get().age());
        assertEquals("Age II", mc.gui.getTitle().getString());
        // The welcome sent on the first join: a title, then the screen once, however long the client runs.
        host.tick(200);
        assertInstanceOf(WelcomeScreen.class, mc.screen);
        // Closing the screen, then leaving and joining again, must not bring the welcome back.
        mc.setScreen(null);
        host.leave("Alice");
        host.join("Alice");
        host.tick(300);
        assertNull(mc.screen);

        BlockPos pos = new BlockPos(4, 64, 4);
        PacketDistributor.sendToPlayer(alice, new StarfallStreakPayload(0.5F, pos, 400L, "starsteel", true));
        // One payload adds one active streak.
        assertEquals(1, ((List<?>) field(SkyStreaks.class, "ACTIVE")).size());
        PacketDistributor.sendToPlayer(alice, new ArkSyncPayload(new byte[9], 0b101, new int[9], false));
        // The mask 0b101 arrives unchanged in the client's complete field.
        assertEquals(0b101, field(ArkClient.class, "complete"));
        PacketDistributor.sendToPlayer(alice, new LaunchFxPayload(pos, 1, 20L, ItemStack.EMPTY, -1));
        assertEquals(20L, LaunchFx.get(pos).orElseThrow().phaseStart());

        // Modonomicon is marked loaded before the shrine preview is sent, and the preview then
        // shows in its renderer.
        ModList.get().setLoaded("modonomicon", true);
        ResourceLocation ring = ResourceLocation.fromNamespaceAndPath("vellelio", "shrine/ring_0");
        PacketDistributor.sendToPlayer(alice, new ShrinePreviewPayload(ring, pos, 1, false));
        assertNotNull(MultiblockPreviewRenderer.getMultiblock());
        assertEquals(pos, MultiblockPreviewRenderer.getAnchor());
        // The second payload, with 0 and true in place of 1 and false, clears the preview.
        PacketDistributor.sendToPlayer(alice, new ShrinePreviewPayload(ring, pos, 0, true));
        assertNull(MultiblockPreviewRenderer.getMultiblock());
    }

    @Test
    void theEmiAuditClientCommandWritesItsFile() throws InterruptedException {
        // EMI is marked loaded before the host starts; the audit file name carries the player's
        // age, dawn here.
        ModList.get().setLoaded("emi", true);
        start();
        // Lets 100 ticks pass before the command.
        host.line(".tick 100");
        host.runAs("Alice", "vellelio_client emi_audit");
        Path file = dir.resolve("logs/vellelio-emi-audit-dawn.json");
        // The confirmation can arrive after runAs returns, so the output is polled every 50 ms, up
        // to 200 times, about 10 s.
        for (int i = 0; i < 200 && !host.output().contains("[client] EMI audit written to logs/" + file.getFileName()); i++) {
            Thread.sleep(50);
        }
        assertTrue(host.output().contains("[client] EMI audit written to logs/" + file.getFileName()), host.output()::toString);
        assertTrue(Files.exists(file));
    }

    @Test
    void theKeyMapInventoryButtonAndF3GatesFollowTheAgeStatus() {
        start();
        // A key in Mekanism's namespace and category, registered through the event so the key gate
        // sees it.
        KeyMapping mode = new KeyMapping("key.mekanism.mode", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 77, "key.categories.mekanism");
        new RegisterKeyMappingsEvent(Minecraft.getInstance().options).register(mode);
        assertTrue(ClientAgeView.current().namespaceLocked("mekanism"), "the recipe viewer hides Mekanism's categories at Dawn");
        List<Boolean> seen = new ArrayList<>();
        for (String age : new String[] {"age_0", "age_2", "age_5"}) {
            // Each round presses the key, ticks once, posts an F3 text event and records five
            // flags, and only then grants the next age, so the first five flags are Dawn's, the
            // next age_0's, the last age_2's.
            mode.setDown(true);
            host.tick(1);
            CustomizeGuiOverlayEvent.DebugText f3 = NeoForge.EVENT_BUS.post(
                    new CustomizeGuiOverlayEvent.DebugText(new ArrayList<>(List.of("XYZ: 1 / 2 / 3")), new ArrayList<>()));
            // Per group of five: key still down, map open, F3 open, coordinates line kept,
            // inventory buttons shown.
            seen.addAll(List.of(mode.isDown(), MapGateClient.open(), F3VeilClient.open(),
                    f3.getLeft().getFirst().contains("1 / 2"), InventoryButtonGate.shown()));
            host.run("vellelio ages simulate grant " + age);
            ImmersionService.broadcast(host.server());
        }
        // After the last grant, age_5 is checked on its own.
        mode.setDown(true);
        host.tick(1);
        assertTrue(mode.isDown(), "age_5 opens Mekanism's key");
        // Dawn: all closed; Age 0: the inventory buttons; Age 2: the map and F3 too; the key waits for Age 5.
        assertEquals(List.of(false, false, false, false, false, false, false, false, false, true,
                false, true, true, true, true), seen);
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void everyRendererAndLayerIsRegisteredAndDrawsAFrame() {
        start();
        Minecraft mc = Minecraft.getInstance();
        ServerLevel level = host.server().overworld();
        var buffers = mc.renderBuffers().bufferSource();
        BlockEntityRendererProvider.Context bctx = new BlockEntityRendererProvider.Context(mc.getBlockRenderer(), mc.getItemRenderer(), mc.font);
        int x = 0;
        // One block entity type from each registry with a renderer; the blocks go 4 apart along x,
        // starting at x = 4.
        for (BlockEntityType<?> type : List.of(CrownRegistry.STAR_ANVIL_BE.get(), CrownRegistry.LENS_MOUNT_BE.get(),
                LaunchRegistry.PROBE_CRADLE_BE.get(), AnchorRegistry.SKY_ANCHOR_BE.get(), WayshrineRegistry.CORE_BE.get())) {
            BlockPos pos = new BlockPos(x += 4, 64, 0);
            // Flag 3 sends the change to clients and neighbours; the first valid block of the type
            // carries the block entity.
            level.setBlock(pos, type.getValidBlocks().iterator().next().defaultBlockState(), 3);
            // Each renderer is built from its registered provider and drawn once at partial tick
            // 0.5 in full-bright light 0xF000F0.
            BlockEntity be = level.getBlockEntity(pos);
            ((BlockEntityRendererProvider) BlockEntityRenderers.provider(type)).create(bctx)
                    .render(be, 0.5F, new PoseStack(), buffers, 0xF000F0, OverlayTexture.NO_OVERLAY);
        }
        // A fresh dispatcher serves for the entity render context.
        EntityRendererProvider.Context ectx = new EntityRendererProvider.Context(new EntityRenderDispatcher(), mc.getItemRenderer(), mc.getBlockRenderer(), mc.font);
        for (EntityType<?> type : List.of(BossRegistry.PRIMORDIAL.get(), BossRegistry.AGE_SHOT.get(),
                BossRegistry.STAR_FALL.get(), BossRegistry.THROWN_SHARD.get())) {
            // The entities are created but never added to the level.
            Entity e = type.create(level);
            ((EntityRendererProvider) EntityRenderers.provider(type)).create(ectx).render(e, 0F, 0.5F, new PoseStack(), buffers, 0xF000F0);
        }
        // The storm rod menu must have a registered screen.
        assertNotNull(MenuScreens.getConstructor(HarvestRegistry.STORM_ROD_MENU.get()));
        // Draws the age indicator GUI layer once from the host's layer map.
        HostServer.guiLayers().get(AgeIndicatorLayer.ID).render(new GuiGraphics(mc, buffers), DeltaTracker.ZERO);
        for (RenderLevelStageEvent.Stage stage : List.of(RenderLevelStageEvent.Stage.AFTER_SKY,
                RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS)) {
            // Posts three level render stages so whatever listens on them draws a frame.
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new Matrix4f(), new Matrix4f(), DeltaTracker.ZERO, new Camera()));
        }
        // renderSky must return true, telling the renderer the custom sky was drawn.
        assertTrue(RegisterDimensionSpecialEffectsEvent.effects(ClientEvents.ORIGIN_EFFECTS)
                .renderSky(mc.level, 100, 0.5F, new Matrix4f(), new Camera(), new Matrix4f(), false, () -> {}));
    }
}
