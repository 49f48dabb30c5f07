package dev.vellelio.core.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.vellelio.core.config.ClientConfig;
import dev.vellelio.core.crown.LensMountBlockEntity;
import dev.vellelio.core.crown.StarAnvilBlock;
import dev.vellelio.core.crown.StarAnvilBlockEntity;
import dev.vellelio.core.net.ShrineSyncPayload;

import java.util.List;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders a Star Anvil pedestal:
 * <ul>
 *   <li><b>floor beam</b> from the pedestal straight up while the anvil is active;</li>
 *   <li><b>lens beams</b> from every fully inserted lens mount to the pedestal's top, coloured
 *       by that lens, only while formed;</li>
 *   <li><b>floating items</b>: inputs orbit above the pedestal, a finished output floats at its
 *       centre.</li>
 * </ul>
 * Beam colour is the per-tier colour carried by the {@link ShrineSyncPayload} mirror.
 */
public final class CrownRenderer implements BlockEntityRenderer<StarAnvilBlockEntity> {

    /** Height of the floor beam. */
    private static final int COLUMN_HEIGHT = 48;

    private final ItemRenderer items;

    public CrownRenderer(BlockEntityRendererProvider.Context ctx) {
        this.items = ctx.getItemRenderer();
    }

    @Override
    public void render(StarAnvilBlockEntity be, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {
        Level level = be.getLevel();
        if (level == null) return;
        long gameTime = level.getGameTime();
        float time = gameTime + partialTick;

        // Items are drawn before the early return, so they still show when beams are turned off or
        // the anvil is not formed.
        renderItems(be, level, time, pose, buffers);
        if (!ClientConfig.get(ClientConfig.CROWN_BEAMS, true) || !be.formed()) return;

        // The flash lasts while its end time is still ahead of the current game time.
        boolean flash = be.flashUntil() > gameTime;
        BlockPos anvil = be.getBlockPos();

        // Lens beams: from each mount to the pedestal's top centre, thicker while flashing.
        for (BlockPos mount : be.mounts()) {
            if (!(level.getBlockEntity(mount) instanceof LensMountBlockEntity lens)
                    || !lens.fullyIn()) continue;
            // When the client has no colour for the lens tier, the beam is white. The alpha is
            // always forced to 255.
            int rgb = ShrineSyncPayload.clientTierColor(lens.lensIndex()).orElse(0xFFFFFF);
            int color = FastColor.ARGB32.color(255, FastColor.ARGB32.red(rgb),
                    FastColor.ARGB32.green(rgb), FastColor.ARGB32.blue(rgb));
            // The start point is the mount's centre, in coordinates relative to the pedestal. The
            // beam ends at the pedestal's top centre, (0.5, 1, 0.5).
            Vector3f from = new Vector3f(mount.getX() - anvil.getX() + 0.5f,
                    (mount.getY() - anvil.getY()) + 0.59375f,
                    mount.getZ() - anvil.getZ() + 0.5f);
            beam(pose, buffers, partialTick, gameTime, from, new Vector3f(0.5f, 1.0f, 0.5f),
                    color, flash ? 0.07f : 0.035f, flash ? 0.11f : 0.06f);
        }

        // Floor beam (active anvil only).
        if (be.getBlockState().getValue(StarAnvilBlock.ACTIVE)) {
            pose.pushPose();
            // The floor beam starts on top of the pedestal block, not inside it.
            pose.translate(0, 1, 0);
            BeaconRenderer.renderBeaconBeam(pose, buffers, BeaconRenderer.BEAM_LOCATION, partialTick,
                    1.0f, gameTime, 0, COLUMN_HEIGHT, -1, 0.04f, 0.07f);
            pose.popPose();
        }
    }

    /** One beacon column along {@code from->to} (pedestal-local), rotated so its "+Y" beam
     *  points along the vector and scaled in y so a whole number of blocks spans the real
     *  length. */
    private static void beam(PoseStack pose, MultiBufferSource buffers, float partialTick,
            long gameTime, Vector3f from, Vector3f to, int color, float radius, float glow) {
        Vector3f d = new Vector3f(to).sub(from);
        float len = d.length();
        // A near-zero length is skipped, because normalising the direction would divide by almost
        // nothing.
        if (len < 0.01f) return;
        // For example, a length of 3.3 gives h = 4, and the y scale below becomes 3.3 / 4 = 0.825.
        int h = Math.max(1, Mth.ceil(len)); // the beacon renderer takes whole-block heights
        pose.pushPose();
        pose.translate(from.x(), from.y(), from.z());
        // This turns the beam's +Y axis onto the unit direction from the start point to the end
        // point.
        pose.mulPose(new Quaternionf().rotationTo(0, 1, 0, d.x() / len, d.y() / len, d.z() / len));
        // shrink the whole-block height back to the real length
        pose.scale(1f, len / h, 1f);
        pose.translate(-0.5, 0, -0.5); // the beam is centred on the block at the local origin
        BeaconRenderer.renderBeaconBeam(pose, buffers, BeaconRenderer.BEAM_LOCATION, partialTick,
                1.0f, gameTime, 0, h, color, radius, glow);
        pose.popPose();
    }

    private void renderItems(StarAnvilBlockEntity be, Level level, float time, PoseStack pose,
            MultiBufferSource buffers) {
        // Inputs orbit evenly spaced above the pedestal, bobbing and spinning; the output floats
        // at the centre, fully lit.
        List<ItemStack> in = be.inputs();
        // Only non-empty stacks are counted, so the spacing matches the items actually drawn.
        // Math.max(1, n) keeps the division defined.
        int n = (int) in.stream().filter(s -> !s.isEmpty()).count();
        int lit = LevelRenderer.getLightColor(level, be.getBlockPos().above());
        int k = 0;
        for (ItemStack s : in) {
            if (s.isEmpty()) continue;
            // With n = 3 the items sit 120 degrees apart. At 2 degrees per tick, one orbit takes
            // 180 ticks.
            double a = Math.toRadians(time * 2.0 + k * 360.0 / Math.max(1, n));
            pose.pushPose();
            pose.translate(0.5 + Math.cos(a) * 0.42, 1.25 + Mth.sin(time / 10f + k) * 0.04,
                    0.5 + Math.sin(a) * 0.42);
            pose.mulPose(Axis.YP.rotationDegrees(time * 3 % 360));
            pose.scale(0.35f, 0.35f, 0.35f);
            items.renderStatic(s, ItemDisplayContext.GROUND, lit, OverlayTexture.NO_OVERLAY,
                    pose, buffers, level, (int) be.getBlockPos().asLong() + k);
            pose.popPose();
            k++;
        }

        // Slot 4 holds the finished output.
        ItemStack out = be.stack(4);
        if (out.isEmpty()) return;
        pose.pushPose();
        pose.translate(0.5, 1.15, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(time * 1.2f % 360));
        pose.scale(0.5f, 0.5f, 0.5f);
        // 0x00F000F0 is full block and sky light, so the output renders fully lit whatever the
        // surroundings.
        items.renderStatic(out, ItemDisplayContext.GROUND, 0x00F000F0,
                OverlayTexture.NO_OVERLAY, pose, buffers, level, (int) be.getBlockPos().asLong());
        pose.popPose();
    }

    // The pedestal's beams are visible from far away: render off-screen while formed.

    @Override
    public boolean shouldRenderOffScreen(StarAnvilBlockEntity be) {
        // Only a formed pedestal has beams that reach beyond its own block.
        return be.formed();
    }

    @Override
    public int getViewDistance() {
        return 128;
    }

    /**
     * World-space bounds of everything this renderer draws. Unformed pedestals cover the block
     * and the space above it; formed ones also cover the lens beams and, while active, the floor
     * beam.
     */
    @Override
    public net.minecraft.world.phys.AABB getRenderBoundingBox(StarAnvilBlockEntity be) {
        BlockPos p = be.getBlockPos();
        if (!be.formed()) return new net.minecraft.world.phys.AABB(p).expandTowards(0, 1, 0);
        // Four blocks sideways for the lens mounts; the floor beam's height when active.
        int up = be.getBlockState().getValue(StarAnvilBlock.ACTIVE) ? 16 * 3 + 1 : 3;
        return new net.minecraft.world.phys.AABB(p)
                .inflate(4, 0, 4)
                .expandTowards(0, up, 0);
    }
}
