/*
 * Builds the locate command, which lists points of interest around the caller in the current
 * dimension as clickable chat lines. The handler clamps the radius, calls find, sends a gold
 * header with the total count, then sends up to MAX_LINES entry lines. find gathers candidates
 * from wayshrine saved data, tagged structure starts in already loaded chunks, overworld isle
 * clusters and starfall sites, the shrine heart, sky anchors, launch controls and the origin
 * arena. Every candidate passes through one local Adder that drops anything beyond the radius, and
 * the result is sorted by distance, kind, x and z. Shrine core and isle start positions collected
 * early in find are used later to suppress duplicates, so the order of its sections matters.
 */
package dev.vellelio.core.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.vellelio.core.anchor.AnchorRules;
import dev.vellelio.core.anchor.AnchorSavedData;
import dev.vellelio.core.ark.ArkProgress;
import dev.vellelio.core.isles.IslePiece;
import dev.vellelio.core.isles.IsleSavedData;
import dev.vellelio.core.isles.IsleSpec;
import dev.vellelio.core.launch.LaunchService;
import dev.vellelio.core.origin.OriginArena;
import dev.vellelio.core.origin.OriginRegistry;
import dev.vellelio.core.origin.OriginSavedData;
import dev.vellelio.core.shrine.ShrineSavedData;
import dev.vellelio.core.sky.SkySavedData;
import dev.vellelio.core.sky.StarfallSite;
import dev.vellelio.core.wayshrine.WayshrinePhase;
import dev.vellelio.core.wayshrine.WayshrineSavedData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.Vec3;

public final class LocateCommands {
    /** Locatable pack structures. */
    public static final TagKey<Structure> LOCATE =
            TagKey.create(Registries.STRUCTURE, ResourceLocation.fromNamespaceAndPath("vellelio", "locate"));
    /**
     * Structures in both tags get a wayshrine line and dedupe check instead of the generic
     * structure label.
     */
    private static final TagKey<Structure> WAYSHRINE =
            TagKey.create(Registries.STRUCTURE, ResourceLocation.fromNamespaceAndPath("vellelio", "wayshrine"));

    /**
     * Pairs the plain Hit, used for the radius test and sorting, with its chat label so
     * LocateRules.sorted can order entries without knowing about Component.
     */
    public record Found(LocateRules.Hit hit, Component label) { }

    private LocateCommands() { }

    /**
     * With no argument the radius is DEFAULT_RADIUS (512); Brigadier rejects a radius outside
     * 1..MAX_RADIUS (2048) before the handler runs.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> locate() {
        return Commands.literal("locate")
                .executes(c -> locate(c.getSource(), LocateRules.DEFAULT_RADIUS))
                .then(Commands.argument("radius", IntegerArgumentType.integer(1, LocateRules.MAX_RADIUS))
                        .executes(c -> locate(c.getSource(),
                                IntegerArgumentType.getInteger(c, "radius"))));
    }

    private static int locate(CommandSourceStack src, int radius) {
        Vec3 at = src.getPosition();
        // clampRadius limits the value to 1..2048, so for command input, which Brigadier has
        // already bounded, it changes nothing.
        int r = LocateRules.clampRadius(radius);
        List<Found> found = find(src.getLevel(), at, r);
        // The header always carries the full count, even when the list below is cut short; the
        // empty-result hint explains that structure starts are only seen in loaded chunks.
        src.sendSuccess(() -> Component.literal(
                "Pack structures within " + r + " blocks of "
                        + (int) Math.floor(at.x) + " " + (int) Math.floor(at.z)
                        + ": " + found.size()
                        + (found.isEmpty() ? " (world structures count in loaded chunks only)" : ""))
                .withStyle(ChatFormatting.GOLD), false);
        int shown = 0;
        for (Found f : found) {
            // The post-increment compares before counting, so entries 0..59 are sent and the 61st
            // triggers the overflow note; with 75 hits that is 60 lines then "... and 15 more".
            if (shown++ == LocateRules.MAX_LINES) {
                int more = found.size() - LocateRules.MAX_LINES;
                src.sendSuccess(() -> Component.literal("... and " + more + " more; use a smaller radius")
                        .withStyle(ChatFormatting.GRAY), false);
                break;
            }
            src.sendSuccess(() -> line(f), false);
        }
        // The command result is the total number of hits, not the number of lines shown.
        return found.size();
    }

    private static Component line(Found f) {
        LocateRules.Hit h = f.hit();
        // A hit whose y is UNKNOWN_Y gets a spreadplayers command instead of a /tp, and coords
        // prints "~" for its height.
        String tp = LocateRules.teleport(h.x(), h.y(), h.z());
        // The distance is right-aligned in five characters, so 42 becomes "   42 m  " and lines
        // stay in columns.
        MutableComponent c = Component
                .literal(String.format(Locale.ROOT, "%5d m  ", h.distance()))
                .withStyle(ChatFormatting.GRAY)
                .append(f.label().copy().withStyle(ChatFormatting.WHITE))
                .append(Component.literal("  " + LocateRules.coords(h.x(), h.y(), h.z()))
                        .withStyle(ChatFormatting.AQUA));
        // The click and hover style is set on the outer component, so the appended label and
        // coordinate parts inherit it and the whole line runs the teleport command when clicked.
        return c.withStyle(s -> s
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, tp))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        Component.literal(tp))));
    }

    public static List<Found> find(ServerLevel level, Vec3 at, int radius) {
        MinecraftServer server = level.getServer();
        ResourceKey<Level> dim = level.dimension();
        List<Found> out = new ArrayList<>();
        // Distance is horizontal only, measured from the block centre; from (0, 0) a hit at x 300,
        // z 400 gives about 500.7, rounded to 501, which passes a 512 radius.
        Adder add = (kind, label, x, y, z) -> {
            if (LocateRules.within(at.x, at.z, x, z, radius)) {
                out.add(new Found(new LocateRules.Hit(kind, x, y,
                        z, LocateRules.distance(at.x, at.z, x, z)), label));
            }
        };

        WayshrineSavedData ws = WayshrineSavedData.get(server);
        // The tutorial shrine is only considered in the overworld; elsewhere it stays empty and
        // never matches.
        Optional<BlockPos> tutorial = dim == Level.OVERWORLD ? ws.tutorialPos() : Optional.empty();
        List<BlockPos> shrineCores = new ArrayList<>();
        for (WayshrineSavedData.Record rec : ws.records()) {
            if (rec.where().dimension() != dim) {
                continue;
            }
            BlockPos p = rec.where().pos();
            // Every record in this dimension is kept here so the structure scan can skip starts
            // around an activated shrine and the tutorial check below can spot an unrecorded
            // tutorial.
            shrineCores.add(p);
            boolean tut = tutorial.isPresent() && tutorial.get().equals(p);
            String state = switch (rec.phase()) {
                case RUIN -> "ruin";
                case RESTORED -> "restored, not lit";
                case LIT -> rec.blessing() ? "lit, blessing" : "lit, broken, no blessing";
            };
            Component label = Component.literal(tut ? "Tutorial Wayshrine: "
                            : rec.phase() == WayshrinePhase.RUIN ? "Wayshrine ruin: " : "Wayshrine: ")
                    .append(typeName(rec.type()))
                    .append(" (" + state + ")");
            // The y is one above the core so the teleport lands on top of it rather than inside.
            add.add("wayshrine", label, p.getX(), p.getY() + 1, p.getZ());
        }
        // A tutorial position with no matching record is still listed, under its own label.
        if (tutorial.isPresent() && !shrineCores.contains(tutorial.get())) {
            BlockPos p = tutorial.get();
            add.add("wayshrine", Component.literal("Tutorial Wayshrine (not loaded since placed)"),
                    p.getX(), p.getY() + 1, p.getZ());
        }

        Registry<Structure> structures = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        List<int[]> isleStarts = new ArrayList<>();
        // The window is inclusive and uses arithmetic shifts, which floor negatives; at x 100 with
        // radius 512 the x range is chunk -26 to 38.
        int[] cr = LocateRules.chunkRange(at.x, at.z, radius);
        for (int cx = cr[0]; cx <= cr[1]; cx++) {
            for (int cz = cr[2]; cz <= cr[3]; cz++) {
                // getChunkNow returns null for a chunk that is not fully loaded and does not load
                // it, so unloaded chunks are skipped instead of generated.
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) {
                    continue;
                }
                for (Map.Entry<Structure, StructureStart> e : chunk.getAllStarts().entrySet()) {
                    StructureStart start = e.getValue();
                    if (start == null || !start.isValid()) {
                        continue;
                    }
                    // Tag membership is tested through a holder, which is why the raw structure is
                    // wrapped first.
                    Holder<Structure> h = structures.wrapAsHolder(e.getKey());
                    if (!h.is(LOCATE)) {
                        continue;
                    }
                    // A structure with no registry key is skipped, since its id is needed for
                    // labels and as the hit kind.
                    ResourceLocation id = structures.getKey(e.getKey());
                    if (id == null) {
                        continue;
                    }
                    BoundingBox bb = start.getBoundingBox();
                    if (h.is(WAYSHRINE)) {
                        // an activated shrine already appears as a saved-data Wayshrine line
                        if (shrineCores.stream().anyMatch(core -> LocateRules.inBox(core.getX(),
                                core.getZ(), bb.minX(), bb.minZ(), bb.maxX(), bb.maxZ(), 2))) {
                            continue;
                        }
                        add.add("wayshrine", Component.literal("Wayshrine ruin: ")
                                .append(typeName(lastSegment(id.getPath()))).append(" (structure)"),
                                bb.getCenter().getX(), bb.maxY() + 1, bb.getCenter().getZ());
                        continue;
                    }
                    // A start containing any IslePiece counts as Drifting Isles and is placed at
                    // the centre of its widest isle.
                    Optional<IsleSpec> isle = largestIsle(start.getPieces());
                    if (isle.isPresent()) {
                        IsleSpec s = isle.get();
                        // The x and z of that widest isle are remembered so the persisted known
                        // start can be matched against it below.
                        isleStarts.add(new int[] {s.x(), s.z()});
                        long n = start.getPieces().stream()
                                .filter(p -> p instanceof IslePiece).count();
                        boolean wind = start.getPieces().stream()
                                .anyMatch(p -> p instanceof IslePiece ip && ip.spec().shrine());
                        add.add("isles", Component.literal("Drifting Isles ("
                                        + n + " isle" + (n == 1 ? "" : "s")
                                        + (wind ? ", Wind Shrine" : "") + ")"),
                                s.x(), s.top() + 1, s.z());
                        continue;
                    }
                    // The translation key joins namespace and path with dots;
                    // "vellelio:ruins/tower" becomes
                    // vellelio.locate.structure.vellelio.ruins.tower, falling back to "Tower".
                    add.add(id.toString(), Component.translatableWithFallback(
                                    "vellelio.locate.structure." + id.getNamespace()
                                            + "." + id.getPath().replace('/', '.'),
                                    LocateRules.pretty(id.getPath())),
                            bb.getCenter().getX(), bb.maxY() + 1, bb.getCenter().getZ());
                }
            }
        }

        if (dim == Level.OVERWORLD) {
            IsleSavedData isd = IsleSavedData.get(server);
            for (IsleSavedData.Cluster cl : isd.clusters()) {
                // Each cluster is shown at its widest isle, and a cluster with no isles is
                // skipped.
                IsleSpec main = cl.isles.stream()
                        .max(Comparator.comparingInt(IsleSpec::radius)).orElse(null);
                if (main == null) {
                    continue;
                }
                String origin = cl.origin == IsleSavedData.Origin.FALLBACK ? "fallback" : "operator";
                add.add("isles", Component.literal("Drifting Isles (" + origin + " cluster, "
                                + cl.isles.size() + " isle" + (cl.isles.size() == 1 ? "" : "s")
                                + (cl.shrineCore().isPresent() ? ", Wind Shrine" : "")
                                + (cl.done() ? "" : ", not placed yet") + ")"),
                        main.x(), main.top() + 1, main.z());
            }
            // the persisted start is skipped by the structure scan until its chunks load
            isd.knownStart().ifPresent(pos -> {
                // The match needs exact equality of x and z with a widest-isle centre seen in the
                // scan.
                boolean listed = isleStarts.stream().anyMatch(
                        placed -> placed[0] == pos.getX() && placed[1] == pos.getZ());
                if (!listed) {
                    add.add("isles", Component.literal("Drifting Isles (known start, not loaded)"),
                            pos.getX(), pos.getY() + 1, pos.getZ());
                }
            });

            for (StarfallSite s : SkySavedData.get(server).sites()) {
                // The height prefers the core block, then the stored centre height unless it holds
                // the MIN_VALUE sentinel, then the loaded surface, which can still be UNKNOWN_Y.
                int y = s.core != null ? s.core.getY() + 1
                        : s.centreY != Integer.MIN_VALUE ? s.centreY + 1
                        : surfaceY(level, s.x, s.z);
                String what = s.state == StarfallSite.State.PENDING ? "Starfall site (falls soon: "
                        : "Starfall crater (";
                add.add("starfall", Component.literal(what + s.metal + ", " + s.size + ", "
                                + s.state.name().toLowerCase(Locale.ROOT)
                                + (s.origin == StarfallSite.Origin.OLD ? ", old" : "") + ")"),
                        s.x, y, s.z);
            }
        }

        ShrineSavedData sd = ShrineSavedData.get(server);
        // The heart is listed only when it is in the caller's dimension, and its label notes a
        // broken state.
        sd.heart().filter(g -> g.dimension() == dim).ifPresent(g -> add.add("shrine",
                Component.literal("Shrine heart" + (sd.intact() ? "" : " (broken)")),
                g.pos().getX(), g.pos().getY() + 1, g.pos().getZ()));

        for (var e : AnchorSavedData.get(server).anchors().entrySet()) {
            if (e.getKey().dimension() != dim) {
                continue;
            }
            BlockPos p = e.getKey().pos();
            // The tier count comes from AnchorRules.count on the stored anchor value, with
            // singular or plural wording.
            int tiers = AnchorRules.count(e.getValue());
            add.add("anchor", Component.literal("Sky Anchor (" + tiers + " tier"
                    + (tiers == 1 ? "" : "s") + ")"), p.getX(), p.getY() + 1, p.getZ());
        }

        for (BlockPos p : LaunchService.controls(level)) {
            add.add("launch", Component.literal("Launch Complex control (loaded)"),
                    p.getX(), p.getY() + 1, p.getZ());
        }

        if (dim == OriginRegistry.ORIGIN) {
            OriginSavedData od = OriginSavedData.get(server);
            // Nothing from the origin arena is listed while its saved arena version is zero or
            // less.
            if (od.arenaVersion() > 0) {
                add.add("origin", Component.literal("Origin altar"),
                        OriginArena.ALTAR.getX(), OriginArena.ALTAR.getY() + 1, OriginArena.ALTAR.getZ());
                // Nine islands, indices 0 to 8, each labelled through its age translation key and
                // its ark progress.
                for (int i = 0; i < 9; i++) {
                    BlockPos p = OriginArena.islandTop(i);
                    ArkProgress ap = od.ark().island(i);
                    add.add("origin", Component.literal("Archipelago island: ")
                                    .append(Component.translatable("vellelio.age.age_" + i + ".name"))
                                    .append(" (" + (ap.complete() ? "complete" : "stage " + ap.stage()) + ")"),
                            p.getX(), p.getY() + 1, p.getZ());
                }
            }
        }

        // The sort works on a new list, so the unsorted out list is left as built.
        return LocateRules.sorted(out, Found::hit);
    }

    private static Component typeName(String type) {
        return Component.translatableWithFallback("vellelio.wayshrine.type." + type,
                LocateRules.pretty(type));
    }

    /**
     * Without a slash lastIndexOf gives -1, so the whole path is returned.
     */
    private static String lastSegment(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static Optional<IsleSpec> largestIsle(List<StructurePiece> pieces) {
        return pieces.stream().filter(p -> p instanceof IslePiece).map(p -> ((IslePiece) p).spec())
                .max(Comparator.comparingInt(IsleSpec::radius));
    }

    /** Top of the motion-blocking column at x/z, or UNKNOWN_Y when the chunk is not loaded. */
    private static int surfaceY(ServerLevel level, int x, int z) {
        // The shift gives the chunk coordinate and the mask the in-chunk column, which also holds
        // for negatives: x -1 is chunk -1, column 15; the +1 gives the first block above the
        // heightmap.
        LevelChunk c = level.getChunkSource().getChunkNow(x >> 4, z >> 4);
        return c == null ? LocateRules.UNKNOWN_Y
                : c.getHeight(Heightmap.Types.MOTION_BLOCKING, x & 15, z & 15) + 1;
    }

    /**
     * Lets find add a hit with one call per source while the radius test and Found construction
     * stay in one place.
     */
    @FunctionalInterface
    private interface Adder {
        void add(String kind, Component label, int x, int y, int z);
    }
}
