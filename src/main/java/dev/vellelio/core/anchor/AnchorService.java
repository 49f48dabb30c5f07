package dev.vellelio.core.anchor;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.age.AgeService;
import dev.vellelio.core.config.ServerConfig;
import dev.vellelio.core.crown.LensItem;
import dev.vellelio.core.shrine.Blessing;
import dev.vellelio.core.shrine.BlessingIndex;
import dev.vellelio.core.shrine.BlessingSources;
import dev.vellelio.core.shrine.Blessings;
import dev.vellelio.core.shrine.ShrineState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Binds the Sky Anchor's block entity state, the {@link AnchorSavedData} mirror that
 * blessing sources are built from, and the rules from {@link AnchorRules}.
 *
 * <p>The mirror keeps each anchor's last known tiers while its chunk is unloaded, so
 * those anchors still count as sources. A loaded position whose block is no longer an
 * anchor is dropped from the mirror.</p>
 */
public final class AnchorService {
    private AnchorService() {}

    /** True once the world has crossed into Age 7 (or beyond). */
    public static boolean ageOpen(MinecraftServer server) {
        return AgeService.state(server).snapshot().isUnlocked(AgeId.AGE_7);
    }

    /**
     * Blessing sources from every mirrored anchor that holds at least one tier; empty
     * before the Age opens.
     */
    public static List<BlessingSources.Source> sources(MinecraftServer server, int awakened) {
        // Nothing counts as a source before Age 7 opens, even anchors already holding tiers.
        if (!ageOpen(server)) return List.of();
        AnchorSavedData data = AnchorSavedData.get(server);
        int radius = ServerConfig.anchorRadius();
        List<BlessingSources.Source> out = new ArrayList<>();
        for (Map.Entry<GlobalPos, Integer> e : data.anchors().entrySet()) {
            GlobalPos where = e.getKey();
            ServerLevel level = server.getLevel(where.dimension());
            if (level == null) continue;
            // Only loaded positions are checked, so anchors in unloaded chunks keep their mirrored
            // tiers and stay sources.
            if (level.isLoaded(where.pos())
                    && !level.getBlockState(where.pos()).is(AnchorRegistry.SKY_ANCHOR.get())) {
                data.remove(where); // heal: block replaced without the lifecycle firing
                continue;
            }
            int tiers = e.getValue();
            if (AnchorRules.count(tiers) == 0) continue; // nothing held
            out.add(new BlessingSources.Source(BlessingSources.Kind.ANCHOR, where.dimension().location().toString(),
                    where.pos().getX(), where.pos().getY(), where.pos().getZ(),
                    radius, tiers, AnchorRules.holds(tiers, 0)));
        }
        return out;
    }

    /** Cheap gate poll, once a second: marks the index dirty when the Age gate flips. */
    private static volatile boolean lastAgeOpen;

    public static void tick(MinecraftServer server) {
        // Once every 20 server ticks; the gate is read nowhere else in this loop.
        if (server.getTickCount() % 20 != 0) return;
        boolean open = ageOpen(server);
        if (open != lastAgeOpen) {
            lastAgeOpen = open;
            BlessingIndex.markDirty();
        }
    }

    static void clear() {
        lastAgeOpen = false;
    }

    /** Drop one tier shard into the anchor; returns whether it took. */
    public static boolean insert(ServerLevel level, BlockPos pos, @Nullable ServerPlayer player,
                                  ItemStack stack) {
        if (!(level.getBlockEntity(pos) instanceof SkyAnchorBlockEntity be)) return false;
        int tier = BlessingShardItem.tier(stack);
        if (tier < 0) return false;
        // The duplicate check comes before the stack shrinks, so a rejected shard is never
        // consumed.
        if (AnchorRules.holds(be.tiers, tier)) {
            if (player != null) player.displayClientMessage(Component.translatable(
                    "vellelio.anchor.duplicate").withStyle(ChatFormatting.GRAY), true);
            return false; // one shard per tier
        }
        // Players in creative keep their shard; with no player the shard is always consumed.
        if (player == null || !player.getAbilities().instabuild) stack.shrink(1);
        setTiers(level, pos, be, AnchorRules.with(be.tiers, tier));
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS,
                1.0F, 0.6F + tier * 0.1F);
        return true;
    }

    /** Pop the strongest held tier out, or {@link ItemStack#EMPTY} if nothing is held. */
    public static ItemStack takeHighest(ServerLevel level, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof SkyAnchorBlockEntity be)) return ItemStack.EMPTY;
        int tier = AnchorRules.highest(be.tiers);
        if (tier < 0) return ItemStack.EMPTY;
        // This clears only the highest held bit, e.g. tiers 0b1101 with highest 3 leaves 0b0101.
        setTiers(level, pos, be, be.tiers & ~(1 << tier));
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.BLOCKS,
                0.8F, 0.6F + tier * 0.1F);
        return BlessingShardItem.of(tier);
    }

    /**
     * The block entity is updated first so that refresh re-derives from the new tiers. The mirror
     * entry and the dirty index keep blessing sources in step.
     */
    private static void setTiers(ServerLevel level, BlockPos pos, SkyAnchorBlockEntity be, int tiers) {
        be.setTiers(tiers);
        // The position is made immutable because it becomes a map key and must not change
        // afterwards.
        AnchorSavedData.get(level.getServer()).put(GlobalPos.of(level.dimension(), pos.immutable()), tiers);
        BlessingIndex.markDirty();
        refresh(level, pos, be);
    }

    /* --- block lifecycle ---------------------------------------------------- */

    static void onPlaced(ServerLevel level, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof SkyAnchorBlockEntity be)) return;
        AnchorSavedData.get(level.getServer()).put(GlobalPos.of(level.dimension(), pos.immutable()), be.tiers);
        BlessingIndex.markDirty();
        refresh(level, pos, be);
    }

    /** Drop the held shards and forget the anchor. */
    static void onRemoved(ServerLevel level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof SkyAnchorBlockEntity be) {
            // Tiers 0 to 8 match the range that BlessingShardItem.of clamps to.
            for (int t = 0; t < 9; t++) {
                if (AnchorRules.holds(be.tiers, t)) {
                    Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.8,
                            pos.getZ() + 0.5, BlessingShardItem.of(t));
                }
            }
            // Zeroing here means a second removal call for the same entity drops nothing more.
            be.tiers = 0;
        }
        // The index is marked dirty only when the mirror actually held this position.
        if (AnchorSavedData.get(level.getServer()).remove(GlobalPos.of(level.dimension(), pos.immutable()))) {
            BlessingIndex.markDirty();
        }
    }

    /**
     * Mirrors a loaded anchor's tiers; marks the index dirty when the mirror changed.
     */
    static void onLoaded(ServerLevel level, BlockPos pos, SkyAnchorBlockEntity be) {
        AnchorSavedData data = AnchorSavedData.get(level.getServer());
        if (data.put(GlobalPos.of(level.dimension(), pos.immutable()), be.tiers)) {
            VellelioCore.LOGGER.debug("Sky Anchor at {} {} registered on load (tiers {})",
                    level.dimension().location(), pos, be.tiers);
            BlessingIndex.markDirty();
        }
    }

    /* --- derived state ------------------------------------------------------ */

    public static AnchorRules.Status status(MinecraftServer server, int tiers) {
        var shrine = ShrineState.get();
        // With no shrine, the anchor is treated as not intact with zero awakened.
        return AnchorRules.status(ageOpen(server), shrine != null && shrine.intact(),
                shrine == null ? 0 : shrine.awakened(), tiers);
    }

    public static int activeMask(MinecraftServer server, int tiers) {
        var shrine = ShrineState.get();
        return AnchorRules.activeMask(ageOpen(server), shrine != null && shrine.intact(),
                shrine == null ? 0 : shrine.awakened(), tiers);
    }

    /**
     * Re-derive the display state from live inputs, syncing only when it changed and
     * updating the ACTIVE block state when it flips.
     */
    public static void refresh(ServerLevel level, BlockPos pos, SkyAnchorBlockEntity be) {
        MinecraftServer server = level.getServer();
        AnchorRules.Status status = status(server, be.tiers);
        int active = activeMask(server, be.tiers);
        var names = Blessings.blessingsOfMask(active).stream().map(Blessing::nameKey).toList();
        int top = AnchorRules.highest(active);
        // Alpha is forced opaque, e.g. colour 0x3366CC becomes 0xFF3366CC. The value is 0 when no
        // tier is active.
        int beam = top < 0 ? 0 : 0xFF000000 | LensItem.serverColor(top);
        int radius = ServerConfig.anchorRadius(); // live config value
        // Radius is compared too, so a changed config value is pushed to clients on the next
        // refresh.
        if (status != be.status || active != be.activeMask || !names.equals(be.blessings)
                || beam != be.beamColor || radius != be.radius) {
            be.status = status;
            be.activeMask = active;
            be.blessings = names;
            be.beamColor = beam;
            be.radius = radius;
            // Syncing only on change keeps the once-a-second refresh from sending a packet every
            // time.
            be.changed(); // sync
        }
        BlockState state = level.getBlockState(pos);
        // The block may already be replaced, so the state is checked before reading ACTIVE. Flag 3
        // both notifies neighbours and sends the change to clients.
        if (state.is(AnchorRegistry.SKY_ANCHOR.get())
                && state.getValue(SkyAnchorBlock.ACTIVE) != (active != 0)) {
            level.setBlock(pos, state.setValue(SkyAnchorBlock.ACTIVE, active != 0), 3);
        }
    }
}
