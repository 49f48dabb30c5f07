package dev.vellelio.core.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.vellelio.core.config.ClientConfig;
import dev.vellelio.core.launch.LaunchRules;
import dev.vellelio.core.launch.ProbeCradleBlockEntity;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.phys.AABB;

/**
 * Renders the probe on its cradle and, while the launch is airborne, the ascending or descending
 * probe through {@link LaunchFx}.
 */
public final class LaunchRenderer implements BlockEntityRenderer<ProbeCradleBlockEntity> {
    private final ItemRenderer items;
    private final BlockRenderDispatcher blocks;

    public LaunchRenderer(BlockEntityRendererProvider.Context ctx) {
        this.items = ctx.getItemRenderer();
        this.blocks = ctx.getBlockRenderDispatcher();
    }

    /** The tracked Fx if it is at least as new as the block entity's state, otherwise the block
     *  entity's own state. */
    private static LaunchFx.Fx fx(ProbeCradleBlockEntity be) {
        // Tracked state older than the block entity's is stale and is ignored. On equal start
        // times the tracked state wins.
        return LaunchFx.get(be.getBlockPos())
                .filter(f -> f.phaseStart() >= be.phaseStart())
                .orElseGet(() -> new LaunchFx.Fx(be.getBlockPos(), be.phase(), be.phaseStart(),
                        be.probe(), be.trench()));
    }

    @Override
    public void render(ProbeCradleBlockEntity be, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {
        if (!(be.getLevel() instanceof ClientLevel level)) return;
        LaunchFx.Fx fx = fx(be);
        boolean air = fx.phase() == LaunchRules.Phase.ASCENT
                || fx.phase() == LaunchRules.Phase.DESCENT;
        // With launch effects disabled, an airborne probe is hidden, but a resting probe is still
        // drawn.
        if (air && !ClientConfig.get(ClientConfig.LAUNCH_FX, true)) return;
        LaunchFx.draw(fx, pose, buffers, items, blocks, level,
                level.getGameTime() + partialTick, LaunchFx.restLight(level, be.getBlockPos()));
    }

    /** The flying probe reaches far outside the cradle's block, so never cull it as off-screen. */
    @Override
    public boolean shouldRenderOffScreen(ProbeCradleBlockEntity be) {
        return true;
    }

    public int getViewDistance() {
        // Smaller than LaunchFx.RANGE (288), which applies to launches without a loaded cradle.
        return 256;
    }

    @Override
    public AABB getRenderBoundingBox(ProbeCradleBlockEntity be) {
        LaunchFx.Fx fx = fx(be);
        if (fx.phase() == LaunchRules.Phase.ASCENT || fx.phase() == LaunchRules.Phase.DESCENT) {
            return AABB.INFINITE; // the altitude can climb past any fixed pad offset
        }
        // The 3x model centred on the block is three blocks wide, hence one block of margin each
        // side. Its top at 3.375 fits within the five-block height.
        return new AABB(be.getBlockPos()).expandTowards(0, 4, 0).inflate(1, 0, 1);
    }
}
