/*
 * Tracks launch control positions per dimension and asks nearby controls to re-check themselves
 * whenever a block inside their pattern box breaks, is placed or explodes. check() walks the
 * structure in a fixed order (cradle, multiblock ring, control at the tower's foot, port count,
 * trench in each horizontal direction) and stops at the first problem, packing the result into one
 * Complex value. Flights are counted per team in saved data, and each counting team is marked
 * dirty. A server-tick pass every FIRE_PERIOD ticks fires the probe trigger for online members of
 * dirty teams, and login fires it again. Both static collections are cleared when the server
 * stops.
 */
package dev.vellelio.core.launch;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.compat.modonomicon.ShrineMultiblocks;
import dev.vellelio.core.config.ServerConfig;
import dev.vellelio.core.net.LaunchFxPayload;
import dev.vellelio.core.net.ShrinePreviewPayload;
import dev.vellelio.core.proof.TallyService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/** Launch complex assembly, control tracking, trench checks, flight counting and the periodic trigger pass. */
public final class LaunchService {
    /**
     * Multiblock id passed to ShrineMultiblocks.check and sent in preview payloads.
     */
    public static final ResourceLocation COMPLEX_ID = ResourceLocation.fromNamespaceAndPath(
            "vellelio", "launch_complex");
    /**
     * Pattern key whose cell must sit exactly on the control's position for the tower to count as
     * formed.
     */
    public static final char CONTROL_KEY = 'C';
    /**
     * Pattern cells under this key are the only places where launch ports are counted.
     */
    public static final char RIM_KEY = 'R';
    /**
     * Distance from the control to the cradle, tried in each horizontal direction.
     */
    public static final int CRADLE_DISTANCE = 3;
    /**
     * Half-width of the box used by blockChanged: a change counts when both its X and Z offsets
     * from a control are within nine blocks.
     */
    public static final int BOX_RADIUS = 9;
    /**
     * Together with BOX_ABOVE, the vertical range is asymmetric: for a control at y=64, changes
     * from y=59 up to y=85 count, and a change at y=86 does not.
     */
    public static final int BOX_BELOW = 5;
    public static final int BOX_ABOVE = 21;
    /**
     * Wall cells of the trench must be blocks in this tag.
     */
    public static final TagKey<Block> TRENCH =
            TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("vellelio", "launch/trench"));

    /**
     * fireDirty runs only on ticks whose count is a multiple of this, so a counted flight may wait
     * up to 19 ticks before its trigger fires.
     */
    private static final int FIRE_PERIOD = 20;

    /**
     * Static and shared by every level of the server. Sets are created on first track and are
     * never removed when they empty.
     */
    private static final Map<ResourceKey<Level>, Set<BlockPos>> CONTROLS = new HashMap<>();
    /**
     * Teams whose flight count changed since the last trigger pass.
     */
    private static final Set<UUID> DIRTY = new HashSet<>();
    /**
     * onServerStopped does not reset this, so the missing-multiblock error is logged at most once
     * per process.
     */
    private static boolean warnedUnknownMultiblock;

    private LaunchService() {}

    /**
     * Each listener's event type is taken from its parameter type, so adding a handler only needs
     * its method here.
     */
    public static void register(IEventBus bus) {
        bus.addListener(LaunchService::onReloadListeners);
        bus.addListener(LaunchDataLoader::onTagsUpdated);
        bus.addListener(LaunchService::onBreak);
        bus.addListener(LaunchService::onPlace);
        bus.addListener(LaunchService::onExplosion);
        bus.addListener(LaunchService::onServerTick);
        bus.addListener(LaunchService::onLogin);
        bus.addListener(LaunchService::onServerStopped);
    }

    /**
     * Registers the launch data loader so it runs with every data reload.
     */
    private static void onReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new LaunchDataLoader());
    }

    /**
     * Empties the static state so a later server started in the same process does not see stale
     * controls or dirty teams.
     */
    private static void onServerStopped(ServerStoppedEvent event) {
        CONTROLS.clear();
        DIRTY.clear();
    }

    // ---- Control tracking ---------------------------------------------------------------

    static void track(ServerLevel level, BlockPos pos) {
        // Stores an immutable copy so a mutable position passed in cannot change while it sits in
        // the set.
        CONTROLS.computeIfAbsent(level.dimension(), k -> new HashSet<>()).add(pos.immutable());
    }

    /**
     * Removing a position that was never tracked, or from a dimension with no set, does nothing.
     */
    static void untrack(ServerLevel level, BlockPos pos) {
        Set<BlockPos> set = CONTROLS.get(level.dimension());
        if (set != null) set.remove(pos);
    }

    /**
     * Returns a copy, so callers can iterate while track or untrack change the live set.
     */
    public static List<BlockPos> controls(ServerLevel level) {
        return List.copyOf(CONTROLS.getOrDefault(level.dimension(), Set.of()));
    }

    /** Invalidates every control whose pattern zone the change plausibly touched. */
    public static void blockChanged(ServerLevel level, BlockPos pos) {
        // Each tracked control is tested against the box. Only positions that still hold a
        // LaunchControlBlockEntity get requestValidation.
        Set<BlockPos> set = CONTROLS.get(level.dimension());
        if (set == null || set.isEmpty()) return;
        for (BlockPos c : set) {
            int dy = pos.getY() - c.getY();
            if (Math.abs(pos.getX() - c.getX()) <= BOX_RADIUS
                    && Math.abs(pos.getZ() - c.getZ()) <= BOX_RADIUS
                    && dy >= -BOX_BELOW && dy <= BOX_ABOVE
                    && level.getBlockEntity(c) instanceof LaunchControlBlockEntity be) {
                be.requestValidation();
            }
        }
    }

    /**
     * Cancelled breaks leave the block in place, so they skip re-validation.
     */
    private static void onBreak(BlockEvent.BreakEvent event) {
        if (!event.isCanceled() && event.getLevel() instanceof ServerLevel sl) blockChanged(sl, event.getPos());
    }

    /**
     * Placements are passed on without a cancellation check.
     */
    private static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel() instanceof ServerLevel sl) blockChanged(sl, event.getPos());
    }

    /**
     * Every affected position runs the full control loop, so the work is affected blocks times
     * tracked controls.
     */
    private static void onExplosion(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel sl)) return;
        for (BlockPos p : event.getAffectedBlocks()) blockChanged(sl, p);
    }

    // ---- Assembly -----------------------------------------------------------------------

    /** The result of one structure check, in one value. */
    public record Complex(
            @Nullable BlockPos cradle,
            @Nullable ShrineMultiblocks.RingCheck ring,
            boolean formed,
            List<BlockPos> ports,
            @Nullable Direction trench,
            @Nullable TrenchShape.Cell trenchFailure,
            LaunchRules.Wait problem
    ) {
        /**
         * Returned when no cradle is found. It has no ring, so missing() gives -1.
         */
        static final Complex NONE = new Complex(null, null, false, List.of(), null, null, LaunchRules.Wait.NO_CRADLE);

        /** Blocks still missing from the tower; -1 when unknown. */
        public int missing() {
            // Counts unmatched cells, plus one when the pattern matches but the control is not at
            // its foot. With total 40 and matched 37 this gives 3. A valid ring with formed false
            // gives 0+1 = 1.
            if (ring == null || !ring.known()) return -1;
            return Math.max(0, ring.total() - ring.matched()) + (ring.valid() && !formed ? 1 : 0);
        }

        /**
         * Only a check that passed all steps, ending in an open trench direction, carries
         * Wait.NONE.
         */
        public boolean complete() {
            return problem == LaunchRules.Wait.NONE;
        }
    }

    /** The cradle: three blocks out along the horizontal axes, searched by type. */
    @Nullable
    public static BlockPos findCradle(Level level, BlockPos control) {
        // Directions are tried in HORIZONTAL's order. If several cradles surround the control, the
        // first one found wins.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos p = control.relative(d, CRADLE_DISTANCE);
            if (level.getBlockState(p).is(LaunchRegistry.PROBE_CRADLE.get())) return p;
        }
        return null;
    }

    /** Full structure check of the complex belonging to {@code control}. */
    public static Complex check(Level level, BlockPos control) {
        BlockPos cradle = findCradle(level, control);
        if (cradle == null) return Complex.NONE;

        // The ring is checked around the cradle, not the control. The control's place in the tower
        // is tested separately below.
        ShrineMultiblocks.RingCheck c = ShrineMultiblocks.check(level, cradle, COMPLEX_ID);
        // An unknown multiblock can never form, so the result is UNFORMED, with the ring kept so
        // missing() reports -1.
        if (!c.known()) {
            if (!warnedUnknownMultiblock) {
                warnedUnknownMultiblock = true;
                VellelioCore.LOGGER.error(
                        "Launch Complex: multiblock {} is not loaded; no complex can form", COMPLEX_ID);
            }
            return new Complex(cradle, c, false, List.of(), null, null, LaunchRules.Wait.UNFORMED);
        }

        // The tower only counts when its foot is this control.
        boolean atFoot = c.cells().stream()
                .anyMatch(cell -> cell.key() == CONTROL_KEY && cell.pos().equals(control));

        // Ports are collected before the formed test, so unformed results still list them for
        // status output.
        List<BlockPos> ports = new ArrayList<>();
        for (ShrineMultiblocks.Cell cell : c.cells()) {
            if (cell.key() == RIM_KEY && level.getBlockState(cell.pos()).is(LaunchRegistry.LAUNCH_PORT.get())) {
                ports.add(cell.pos());
            }
        }

        // A valid pattern whose CONTROL_KEY cell is some other control stays unformed for this
        // one.
        boolean formed = c.valid() && atFoot;
        if (!formed) return new Complex(cradle, c, false, List.copyOf(ports), null, null, LaunchRules.Wait.UNFORMED);
        // From here on formed is true, so the remaining problems are port count or trench.
        if (!LaunchRules.portsOk(ports.size())) {
            return new Complex(cradle, c, true, List.copyOf(ports), null, null, LaunchRules.Wait.PORTS);
        }

        // The first direction whose trench passes becomes the complex's trench. If none pass, the
        // failure from the first direction tried is reported.
        TrenchShape.Cell firstFailure = null;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            TrenchShape.Cell f = trenchFailure(level, cradle, d);
            if (f == null) {
                return new Complex(cradle, c, true, List.copyOf(ports), d, null, LaunchRules.Wait.NONE);
            }
            if (firstFailure == null) firstFailure = f;
        }
        return new Complex(cradle, c, true, List.copyOf(ports), null, firstFailure, LaunchRules.Wait.TRENCH);
    }

    /** World position of a shape cell for a given descent direction. */
    public static BlockPos trenchPos(BlockPos cradle, Direction d, TrenchShape.Cell cell) {
        // along moves toward d, across moves toward d's clockwise side, depth moves down. For
        // d=NORTH, along 2, across 1 and depth 1, the cell is two north, one east and one below
        // the cradle.
        return cradle.relative(d, cell.along())
                .relative(d.getClockWise(), cell.across())
                .below(cell.depth());
    }

    /** First cell of the descent for {@code d} that does not match reality, or {@code null}. */
    @Nullable
    public static TrenchShape.Cell trenchFailure(Level level, BlockPos cradle, Direction d) {
        // Channel and opening cells must have no collision shape and no fluid. Wall cells only
        // need to be in the TRENCH tag.
        return TrenchShape.firstFailure(cell -> {
            BlockPos p = trenchPos(cradle, d, cell);
            BlockState s = level.getBlockState(p);
            return switch (cell.kind()) {
                case CHANNEL, OPENING ->
                        s.getCollisionShape(level, p).isEmpty() && s.getFluidState().isEmpty();
                case WALL -> s.is(TRENCH);
            };
        });
    }

    /** Nothing motion-blocking above the cradle. */
    public static boolean skyOpen(Level level, BlockPos cradle) {
        // The MOTION_BLOCKING heightmap gives the first free Y above the topmost blocking block. A
        // solid cradle at y=64 with nothing above gives 65, which is not greater than 65, so the
        // sky is open.
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING, cradle.getX(), cradle.getZ()) <= cradle.getY() + 1;
    }

    /** Preview of the pattern while the ring is known but not yet complete. */
    public static Optional<ShrinePreviewPayload> preview(Complex c) {
        // A preview is only sent while the ring is known but not yet valid. The client draws it at
        // the best rotation found so far.
        if (c.cradle() == null || c.ring() == null || !c.ring().known() || c.ring().valid()) {
            return Optional.empty();
        }
        return Optional.of(new ShrinePreviewPayload(
                COMPLEX_ID, c.cradle(), c.ring().bestRotation().ordinal(), false));
    }

    // ---- FX ------------------------------------------------------------------------------

    static void sendFx(ServerLevel level, BlockPos cradle, LaunchRules.Phase phase, long phaseStart,
                       ItemStack probe, @Nullable Direction trench) {
        // A missing trench is encoded as -1, otherwise as the direction's 3D data value.
        LaunchFxPayload payload = new LaunchFxPayload(cradle, phase.ordinal(), phaseStart, probe.copy(),
                trench == null ? -1 : trench.get3DDataValue());
        int range = ServerConfig.launchFxRange();
        // A null excluded player sends to every player within range of the cradle's block centre.
        PacketDistributor.sendToPlayersNear(level, null,
                cradle.getX() + 0.5, cradle.getY() + 0.5, cradle.getZ() + 0.5, range, payload);
    }

    // ---- Flight counting -----------------------------------------------------------------

    /** Adds one flight for the owner's team, marks the team for the trigger pass and returns the new count. */
    public static long countFlight(MinecraftServer server, UUID owner, String module) {
        // Flights are counted per team, not per player. The add happens before the read, so the
        // returned total includes this flight.
        UUID team = TallyService.teamOf(owner);
        LaunchSavedData data = LaunchSavedData.get(server);
        data.add(team, module, 1L);
        DIRTY.add(team);
        return data.of(team).getOrDefault(module, 0L);
    }

    /** Fires the probe trigger for teams whose count changed since the last pass. */
    public static void fireDirty(MinecraftServer server) {
        // The set is copied and cleared before the loop, so teams marked while it runs wait for
        // the next pass.
        if (DIRTY.isEmpty()) return;
        Set<UUID> teams = new HashSet<>(DIRTY);
        DIRTY.clear();
        LaunchSavedData data = LaunchSavedData.get(server);
        // Only online players are triggered. A team with nobody online leaves the dirty set
        // without firing, and onLogin covers its members later.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            UUID team = TallyService.teamOf(p.getUUID());
            if (teams.contains(team)) LaunchRegistry.PROBE_TRIGGER.get().trigger(p, data.of(team));
        }
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        if (event.getServer().getTickCount() % FIRE_PERIOD == 0) fireDirty(event.getServer());
    }

    /**
     * Fires with the team's current totals, so players who missed a dirty pass while offline catch
     * up.
     */
    private static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        LaunchRegistry.PROBE_TRIGGER.get().trigger(
                p, LaunchSavedData.get(p.server).of(TallyService.teamOf(p.getUUID())));
    }

    // ---- Admin snapshot ------------------------------------------------------------------

    public static List<Component> status(ServerLevel level, BlockPos pos) {
        List<Component> out = new ArrayList<>();
        // A position without a control block entity gets a single explanatory line.
        if (!(level.getBlockEntity(pos) instanceof LaunchControlBlockEntity be)) {
            out.add(Component.literal("No launch control at " + pos.toShortString()));
            return out;
        }
        // Runs the full structure check afresh instead of using any cached state of the block
        // entity.
        Complex c = check(level, pos);
        out.add(Component.literal("Launch Complex at " + pos.toShortString() + " in "
                + level.dimension().location()).withStyle(ChatFormatting.GOLD));
        // The branches follow check()'s order: no cradle, unloaded multiblock, valid ring with or
        // without the control at its foot, then a partial match count.
        String ring = c.ring() == null ? "no cradle three blocks before the control"
                : !c.ring().known() ? "multiblock " + COMPLEX_ID + " is not loaded"
                : c.ring().valid() ? "pattern complete, rotation " + c.ring().rotation()
                        + (c.formed() ? "" : ", but this control is not the tower's foot")
                : "pattern " + c.ring().matched() + "/" + c.ring().total() + ", missing " + c.ring().missing();
        out.add(Component.literal("Cradle " + (c.cradle() == null ? "-" : c.cradle().toShortString())
                + "; " + ring));
        out.add(Component.literal("Ports " + c.ports().size() + " " + c.ports().stream().map(Vec3i::toShortString).toList()
                + "; trench " + (c.trench() != null ? "opens " + c.trench().getSerializedName()
                        : c.trenchFailure() == null ? "-" : "fails at " + c.trenchFailure())
                + "; sky " + (c.cradle() != null && skyOpen(level, c.cradle()) ? "open" : "closed")));
        // With no mission, the phase line shows only the phase, wait reason and throttle.
        Mission m = be.mission();
        LaunchRules.Phase phase = be.phase();
        out.add(Component.literal("Phase " + phase + (m == null ? "" : " (" + m.phaseTime() + " ticks in, progress "
                + m.progress() + "/" + m.work() + ", module " + m.module() + ", returns "
                + m.returns().stream().map(s -> s.getCount() + "x"
                        + BuiltInRegistries.ITEM.getKey(s.getItem())).toList() + ")")
                + "; wait " + be.waitReason() + "; throttle " + be.step() + " of "
                + LaunchDataLoader.current().steps().size()));
        FluidStack f = be.fluid();
        out.add(Component.literal("Tank " + (f.isEmpty() ? "empty"
                : f.getAmount() + " mB " + BuiltInRegistries.FLUID.getKey(f.getFluid()))
                + "; slots " + be.slots().stream()
                        .map(s -> s.isEmpty() ? "-" : s.getCount() + "x" + BuiltInRegistries.ITEM.getKey(s.getItem()))
                        .toList()
                + "; owner " + (be.owner() == null ? "none" : be.owner())));
        LaunchData d = LaunchDataLoader.current();
        // Fuel shows as missing when the loaded launch data has none. Rejected data errors are
        // listed only when present.
        out.add(Component.literal("Data: fuel " + d.fuel().map(x ->
                "#" + x.fluidTag() + ", launch " + x.launchMb() + " mB").orElse("missing")
                + "; modules " + d.modules().keySet()
                + (d.errors().isEmpty() ? "" : "; rejected " + d.errors())));
        return out;
    }
}
