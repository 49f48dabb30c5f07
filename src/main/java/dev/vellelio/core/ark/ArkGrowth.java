package dev.vellelio.core.ark;

import dev.vellelio.core.VellelioCore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Growth of an island: reading a stage template into placeable blocks, scheduling them by {@link ArkRules#growthTick} around the plinth,
 * setting them a batch at a time, and removing what was grown.
 */
public final class ArkGrowth {

    /** Horizontal offset from the template's corner to the plinth. */
    public static final int HALF = 12;
    /** Vertical offset from the template's corner to the plinth. */
    public static final int BELOW = 6;

    public record Step(BlockPos pos, BlockState state, int offset) {}

    private ArkGrowth() {}

    /** Where a template's corner lands given the plinth position. */
    public static BlockPos origin(BlockPos top) {
        // With the plinth at (100, 64, 100), the corner is at (88, 58, 88).
        return top.offset(-HALF, -BELOW, -HALF);
    }

    /**
     * Read the structure template {@code stage} into world positions around the plinth. Air and structure voids carry no block.
     */
    public static Optional<List<Step>> blocks(ServerLevel level, ResourceLocation stage, BlockPos top) {
        // Empty when no template exists under that id. The stage then has nothing to place.
        var template = level.getServer().getStructureManager().get(stage);
        if (template.isEmpty()) {
            return Optional.empty();
        }
        var nbt = template.get().save(new CompoundTag());
        // Use the single "palette" if present, otherwise the first entry of "palettes". With
        // neither, the palette is empty and every block is dropped by the index check below.
        var palette = nbt.contains("palette", Tag.TAG_LIST)
                ? nbt.getList("palette", Tag.TAG_COMPOUND)
                : nbt.getList("palettes", Tag.TAG_LIST).isEmpty() ? new ListTag() : nbt.getList("palettes", Tag.TAG_LIST).getList(0);
        var states = new ArrayList<BlockState>();
        for (int i = 0; i < palette.size(); i++) {
            states.add(NbtUtils.readBlockState(level.holderLookup(Registries.BLOCK), palette.getCompound(i)));
        }
        var o = origin(top);
        var out = new ArrayList<Step>();
        var blocks = nbt.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blocks.size(); i++) {
            var b = blocks.getCompound(i);
            var s = b.getInt("state");
            // A state index outside the palette skips the block instead of throwing.
            if (s < 0 || s >= states.size()) {
                continue;
            }
            var st = states.get(s);
            if (st.isAir() || st.is(Blocks.STRUCTURE_VOID)) {
                continue;
            }
            var p = b.getList("pos", Tag.TAG_INT);
            // Offset 0 is provisional until schedule() assigns the real tick.
            out.add(new Step(o.offset(p.getInt(0), p.getInt(1), p.getInt(2)), st, 0));
        }
        return Optional.of(out);
    }

    /** Gives each step its growth tick from its horizontal offset to the plinth, scaled by the farthest step, and sorts by tick. */
    public static List<Step> schedule(List<Step> steps, BlockPos plinth, int stageTicks) {
        // The farthest horizontal distance from the plinth. It scales every step's tick.
        double max = 0;
        for (var s : steps) {
            max = Math.max(max, Math.hypot(s.pos().getX() - plinth.getX(), s.pos().getZ() - plinth.getZ()));
        }
        var out = new ArrayList<Step>(steps.size());
        for (var s : steps) {
            out.add(new Step(s.pos(), s.state(),
                    ArkRules.growthTick(s.pos().getX() - plinth.getX(), s.pos().getZ() - plinth.getZ(), max, stageTicks)));
        }
        // List.sort is stable, so steps with the same tick and height keep template order.
        out.sort(Comparator.comparingInt(Step::offset).thenComparingInt(s -> s.pos().getY())); // lower blocks first within a tick
        return out;
    }

    /** True when the cell is air, or still holds the block this mod grew there. */
    public static boolean free(ServerLevel level, ArkProgress p, BlockPos pos) {
        var now = level.getBlockState(pos);
        if (now.isAir()) {
            return true;
        }
        // Only the block id is compared, not its state. Any other block in the cell is treated as
        // a player's and left alone.
        var planted = p.grown.get(pos.asLong());
        return planted != null && planted.equals(BuiltInRegistries.BLOCK.getKey(now.getBlock()).toString());
    }

    /** One stage's growth progress, carried between ticks. */
    static final class Batch {
        /**
         * These are the island and stage this batch grows; tick() does not read them.
         */
        final int island;
        final int stage;
        final List<Step> steps;
        /**
         * Index of the next step to place.
         */
        int next;
        /**
         * Ticks elapsed. It does not advance while stalled, so later steps keep their spacing.
         */
        int clock;
        /**
         * Steps actually set (placed) and steps whose cell was occupied by something else (kept).
         */
        int placed;
        int kept;

        Batch(int island, int stage, List<Step> steps) {
            this.island = island;
            this.stage = stage;
            this.steps = steps;
        }

        boolean done() {
            return next >= steps.size();
        }
    }

    /** Advance the batch clock by one tick; true when the batch is complete. Unloaded chunks stall, never skip; occupied cells are kept. */
    static boolean tick(ServerLevel level, ArkProgress p, Batch b) {
        // Every step due at or before the clock is placed, so one tick may set several blocks.
        while (!b.done() && b.steps.get(b.next).offset() <= b.clock) {
            var s = b.steps.get(b.next);
            if (!level.isLoaded(s.pos())) {
                // Returning before clock++ freezes the schedule until the chunk loads.
                return false;
            }
            if (free(level, p, s.pos())) {
                // UPDATE_CLIENTS sends the change to clients without triggering neighbour block
                // updates.
                level.setBlock(s.pos(), s.state(), Block.UPDATE_CLIENTS);
                p.grown.put(s.pos().asLong(), BuiltInRegistries.BLOCK.getKey(s.state().getBlock()).toString());
                b.placed++;
            } else {
                b.kept++;
            }
            b.next++;
        }
        b.clock++;
        return b.done();
    }

    /** Every recorded position still holding its recorded block is set to air, from the top down.
     *  @return how many were removed. */
    static int remove(ServerLevel level, ArkProgress p) {
        int n = 0;
        var order = new ArrayList<>(p.grown.keySet());
        // The key set is in placement order and the sort is stable, so blocks at equal height are
        // removed in placement order.
        order.sort(Comparator.comparingInt((Long l) -> BlockPos.getY(l)).reversed());
        for (var l : order) {
            var pos = BlockPos.of(l);
            var now = level.getBlockState(pos);
            // Cells changed since growth are left untouched. The records are not cleared here;
            // clear() does that.
            if (!now.isAir() && p.grown.get(l).equals(BuiltInRegistries.BLOCK.getKey(now.getBlock()).toString())) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                n++;
            }
        }
        VellelioCore.LOGGER.debug("Archipelago: {} grown blocks removed", n);
        return n;
    }
}
