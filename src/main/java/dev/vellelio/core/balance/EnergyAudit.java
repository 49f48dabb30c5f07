package dev.vellelio.core.balance;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.vellelio.core.VellelioCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** One running energy audit around a centre: records FE flowing in and out
 *  per block and the change in stored FE of every storage block in the
 *  radius, then reports per block type to the command source, the log and
 *  logs/vellelio-energy-audit.json. */
public final class EnergyAudit {

    private final ServerLevel level;
    private final BlockPos centre;
    private final int radius;
    private final int ticks;
    private final CommandSourceStack source;
    /**
     * Set in begin(); due() and finish() measure elapsed time from it.
     */
    private long startTick;
    /** Accumulated flow per block: [in, out] FE while the audit runs. */
    private final Map<BlockPos, long[]> flows = new ConcurrentHashMap<>();
    /** Stored FE per FE storage block at audit start. */
    private final Map<BlockPos, Long> storedAtStart = new HashMap<>();
    /**
     * Block id per FE storage position; these keys decide which positions get storage rows.
     */
    private final Map<BlockPos, String> blockOf = new HashMap<>();
    /** The printed rows of the last finished audit. */
    private List<String> lastLines = List.of();
    private List<TypeFlow> lastTypes = List.of();

    public EnergyAudit(ServerLevel level, BlockPos centre, int radius, int ticks,
                       CommandSourceStack source) {
        this.level = level;
        this.centre = centre.immutable();
        this.radius = radius;
        this.ticks = ticks;
        this.source = source;
    }

    /**
     * Horizontal distance only, at any height. Example: radius 16 covers dx 10, dz 12 (244 ≤ 256).
     */
    public boolean covers(Level l, BlockPos p) {
        if (l != level) return false;
        // Long arithmetic so the squares cannot overflow int.
        long dx = p.getX() - centre.getX(), dz = p.getZ() - centre.getZ();
        return dx * dx + dz * dz <= (long) radius * radius;
    }

    /**
     * No level check here; positions are assumed to be in the audited level.
     */
    void in(BlockPos p, long fe) {
        if (covers(level, p)) flows.computeIfAbsent(p, k -> new long[2])[0] += fe;
    }

    void out(BlockPos p, long fe) {
        if (covers(level, p)) flows.computeIfAbsent(p, k -> new long[2])[1] += fe;
    }

    /** Records a push out of {@code from}; counted only inside the audit area
     *  and where a block entity exists at {@code from}. */
    void pushed(Level l, BlockPos from, long fe) {
        // from is copied before it becomes a key, since callers may pass a mutable position.
        if (covers(l, from) && l.getBlockEntity(from) != null)
            flows.computeIfAbsent(from.immutable(), k -> new long[2])[1] += fe;
    }

    boolean due(MinecraftServer server) {
        // Due once the elapsed game time reaches the configured tick count.
        return level.getGameTime() - startTick >= ticks;
    }

    /** Block entities within radius + extra, from already-loaded chunks only. */
    private List<BlockEntity> blockEntities(int extra) {
        List<BlockEntity> out = new ArrayList<>();
        int r = radius + extra;
        // Chunk range covering the bounding square; the loop then filters to the circle.
        int c0x = net.minecraft.core.SectionPos.blockToSectionCoord(centre.getX() - r);
        int c1x = net.minecraft.core.SectionPos.blockToSectionCoord(centre.getX() + r);
        int c0z = net.minecraft.core.SectionPos.blockToSectionCoord(centre.getZ() - r);
        int c1z = net.minecraft.core.SectionPos.blockToSectionCoord(centre.getZ() + r);
        for (int cx = c0x; cx <= c1x; cx++)
            for (int cz = c0z; cz <= c1z; cz++) {
                net.minecraft.world.level.chunk.LevelChunk chunk =
                        level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) continue;
                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    long dx = be.getBlockPos().getX() - centre.getX();
                    long dz = be.getBlockPos().getZ() - centre.getZ();
                    if (dx * dx + dz * dz <= (long) r * r) out.add(be);
                }
            }
        return out;
    }

    // Stored FE via the unsided capability or the first side that has one; -1 if none.
    private long stored(BlockPos pos) {
        net.neoforged.neoforge.energy.IEnergyStorage e = level.getCapability(
                net.neoforged.neoforge.capabilities.Capabilities.EnergyStorage.BLOCK, pos, null);
        // Sides are tried in Direction order until one exposes storage.
        for (int i = 0; e == null && i < net.minecraft.core.Direction.values().length; i++)
            e = level.getCapability(net.neoforged.neoforge.capabilities.Capabilities.EnergyStorage.BLOCK,
                    pos, net.minecraft.core.Direction.values()[i]);
        // -1 means no energy storage; negative readings are clamped to 0.
        return e == null ? -1 : Math.max(0, e.getEnergyStored());
    }

    /** Starts the audit: invalidates cached capabilities near the area so
     *  {@link #stored} reads fresh values, then snapshots stored FE. */
    void begin() {
        startTick = level.getGameTime();
        // The extra ring is only invalidated. Snapshots are taken inside the radius alone.
        for (BlockEntity be : blockEntities(1)) {
            BlockPos p = be.getBlockPos().immutable();
            level.invalidateCapabilities(p);
            if (!covers(level, p)) continue;
            long s = stored(p);
            if (s >= 0) {
                storedAtStart.put(p, s);
                // Only storage blocks get an id, so only they get storage rows.
                blockOf.put(p, BuiltInRegistries.BLOCK.getKey(be.getBlockState().getBlock()).toString());
            }
        }
        VellelioCore.LOGGER.info("Energy audit started at {} in {}: radius {}, {} ticks, {} FE storage blocks",
                centre.toShortString(), level.dimension().location(), radius, ticks, storedAtStart.size());
    }

    /** Tells the command source the audit was cancelled. */
    void cancel(String why) {
        source.sendFailure(net.minecraft.network.chat.Component
                .literal("Energy audit at " + centre.toShortString() + " cancelled: " + why));
    }

    /** Reads stored FE again and reports one row per block type. Storage
     *  blocks that appeared during the audit count with a stored change of 0;
     *  blocks with recorded flows but no FE storage get flow-only rows. */
    void finish() {
        // At least 1 so the per-tick divisions never divide by zero.
        long t = Math.max(1, level.getGameTime() - startTick);
        // Stored at end, with capabilities invalidated again first.
        Map<BlockPos, Long> storedAtEnd = new HashMap<>();
        for (BlockEntity be : blockEntities(1)) {
            BlockPos p = be.getBlockPos().immutable();
            level.invalidateCapabilities(p);
            if (!covers(level, p)) continue;
            long s = stored(p);
            if (s >= 0) {
                storedAtEnd.put(p, s);
                // Keeps the id recorded at start if the block was replaced meanwhile.
                blockOf.putIfAbsent(p, BuiltInRegistries.BLOCK.getKey(be.getBlockState().getBlock()).toString());
            }
        }
        Map<String, Row> rows = new TreeMap<>();
        for (BlockPos p : blockOf.keySet()) {
            String id = blockOf.get(p);
            long[] f = flows.getOrDefault(p, new long[2]);
            // Default to the end value so a storage that appears during the audit gives 0. A
            // storage present at start but gone at end gives 0 - start. Example: start 1000, end
            // 400 gives -600.
            long delta = storedAtEnd.getOrDefault(p, 0L) - storedAtStart.getOrDefault(p, storedAtEnd.getOrDefault(p, 0L));
            rows.computeIfAbsent(id, Row::new).add(f[0], f[1], delta);
        }
        // Blocks with flows but no FE storage: flow rows only.
        for (Map.Entry<BlockPos, long[]> e : flows.entrySet()) {
            if (blockOf.containsKey(e.getKey())) continue;
            // Id read at the end, so a removed block reports its current block at that position.
            String id = BuiltInRegistries.BLOCK.getKey(level.getBlockState(e.getKey()).getBlock()).toString();
            rows.computeIfAbsent(id, Row::new).add(e.getValue()[0], e.getValue()[1], 0);
        }
        List<Row> sorted = new ArrayList<>(rows.values());
        // Largest total magnitude first; ties are ordered by id.
        sorted.sort(java.util.Comparator
                .comparingLong((Row r) -> -(Math.abs(r.in) + Math.abs(r.out) + Math.abs(r.delta)))
                .thenComparing(r -> r.id));

        List<String> lines = new ArrayList<>();
        lines.add(String.format(Locale.ROOT,
                "Energy audit at %s, radius %d, %d ticks: %d block types, %d FE storage blocks (FE/t per type: in / out / stored change / net use)",
                centre.toShortString(), radius, t, sorted.size(), blockOf.size()));
        for (Row r : sorted)
            lines.add(String.format(Locale.ROOT,
                    "  %s x%d: in %.1f, out %.1f, stored %+.1f, net %+.1f FE/t",
                    r.id, r.count, (double) r.in / t, (double) r.out / t, (double) r.delta / t,
                    (double) (r.in - r.out - r.delta) / t));
        lastLines = List.copyOf(lines);
        List<TypeFlow> types = new ArrayList<>();
        for (Row r : sorted)
            types.add(new TypeFlow(r.id, r.count, (double) r.in / t, (double) r.out / t, (double) r.delta / t));
        lastTypes = List.copyOf(types);

        JsonObject json = new JsonObject();
        json.addProperty("dimension", level.dimension().location().toString());
        json.addProperty("centre", centre.toShortString());
        json.addProperty("radius", radius);
        json.addProperty("ticks", t);
        JsonArray arr = new JsonArray();
        for (Row r : sorted) {
            JsonObject o = new JsonObject();
            o.addProperty("block", r.id);
            o.addProperty("count", r.count);
            o.addProperty("in_fe_per_tick", (double) r.in / t);
            o.addProperty("out_fe_per_tick", (double) r.out / t);
            o.addProperty("stored_change_fe_per_tick", (double) r.delta / t);
            o.addProperty("net_use_fe_per_tick", (double) (r.in - r.out - r.delta) / t);
            arr.add(o);
        }
        json.add("types", arr);
        // Each finished audit overwrites the same file.
        java.nio.file.Path file = level.getServer().getServerDirectory()
                .resolve("logs").resolve("vellelio-energy-audit.json");
        try {
            java.nio.file.Files.createDirectories(file.getParent());
            java.nio.file.Files.writeString(file,
                    new com.google.gson.GsonBuilder().setPrettyPrinting().create().toJson(json),
                    java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // A write failure is only logged; the chat and log report still follow.
            VellelioCore.LOGGER.warn("Energy audit: cannot write {}", file, e);
        }
        for (String l : lines) VellelioCore.LOGGER.info(l);
        int shown = 0;
        for (String l : lines) {
            // Sends at most 16 lines (the header plus 15 rows); the log and file hold everything.
            if (shown++ > 15) break;
            source.sendSuccess(() -> net.minecraft.network.chat.Component.literal(l), false);
        }
        source.sendSuccess(() -> net.minecraft.network.chat.Component
                .literal("Energy audit report: " + file).withStyle(net.minecraft.ChatFormatting.GRAY), false);
    }

    /** The finished audit's per-type rows in structured form (FE/t). */
    public record TypeFlow(String block, int count, double in, double out, double stored) {
        /** Net FE/t used by this type: in minus out minus stored change. */
        public double netUse() { return in - out - stored; }
    }

    /** Totals for every block of one type: in and out FE and the summed
     *  stored-energy change. */
    private static final class Row {
        /**
         * Sums are long so totals over long audits do not overflow int.
         */
        final String id;
        int count;
        long in, out, delta;
        Row(String id) { this.id = id; }
        void add(long in, long out, long delta) {
            count++; this.in += in; this.out += out; this.delta += delta;
        }
    }

    /** The printed rows of the last finished audit (empty before any). */
    public List<String> lines() { return lastLines; }

    /** The audit's length in ticks. */
    public int ticks() { return ticks; }

    /** The finished audit's per-type rows, machine-readable. */
    public List<TypeFlow> types() { return lastTypes; }
}
