/*
 * Runs a launch-complex controller that holds a probe, a module, nine output slots and a fuel
 * tank. Each server tick it revalidates the structure (throttled), checks whether a launch may
 * start, runs a countdown, ignites, and then advances a mission through ascent, fuel-burning
 * flight and descent, ending with the returns unloaded into the outputs. Two item wrappers and two
 * fluid wrappers over the one item handler and tank give hand use and automation different rights.
 * View fields record each tick's outcome and reach the client in the update tag, sent only on
 * meaningful change. The mission and fuel persist in NBT and also travel on the dropped block item
 * as components.
 */
package dev.vellelio.core.launch;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.config.ServerConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Containers;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The complex controller. Holds the probe (slot 0), the module (slot 1), the
 * output slots and the fuel tank. The probe is shown on the cradle for the
 * whole flight.
 *
 * <p>Each tick of flight burns fuel at the selected throttle step. The mission
 * record survives save/reload.
 */
public final class LaunchControlBlockEntity extends BlockEntity {

    public static final int PROBE_SLOT = 0;
    public static final int MODULE_SLOT = 1;
    public static final int OUT_FIRST = 2;
    public static final int OUT_SLOTS = 9;
    /**
     * 2 + 9 = 11 slots in all, so the output slots are indices 2 through 10.
     */
    public static final int SLOTS = OUT_FIRST + OUT_SLOTS;
    /**
     * Tank size in millibuckets, shared by the tank and the Fuel wrapper's reported capacity.
     */
    public static final int CAPACITY = 16_000;

    /**
     * The structure check runs at most once per 100 ticks unless requestValidation sets the flag.
     */
    private static final int VALIDATE_TICKS = 100;
    /**
     * Minimum gap between update packets, waived when the phase changes.
     */
    private static final int SYNC_TICKS = 10;

    /**
     * Backing storage behind both Slots wrappers; every change marks the sync dirty and the block
     * entity changed.
     */
    private final ItemStackHandler items = new ItemStackHandler(SLOTS) {
        @Override protected void onContentsChanged(int slot) { contentsChanged(); }
    };
    /**
     * The tank's own validator is isFuel, so even direct fills accept only tagged fuel.
     */
    private final FluidTank tank = new FluidTank(CAPACITY, LaunchControlBlockEntity::isFuel) {
        @Override protected void onContentsChanged() { contentsChanged(); }
    };

    /**
     * Automation may insert the probe and module but extract only outputs; automation fluid access
     * may fill but never drain.
     */
    private final IItemHandler automationItems = new Slots(false);
    private final IItemHandler handItems = new Slots(true);
    private final IFluidHandler automationFluid = new Fuel(false);
    private final IFluidHandler handFluid = new Fuel(true);

    @Nullable private UUID owner;

    /**
     * 1-based throttle step chosen by hand; loading clamps it to at least 1.
     */
    private int manualStep = 1;
    /** Non-null while a flight is in progress (or paused on dry tanks). */
    @Nullable private Mission mission;
    /** Held ticks before ignition; -1 = not held. */
    private int countdown = -1;

    // formation gate (heavy validation is throttled)
    private boolean validateRequested = true;
    /**
     * Game time at which the next timed structure check is due.
     */
    private long nextValidate;
    /**
     * Last result of LaunchService.check; NONE until the first validate.
     */
    private LaunchService.Complex complex = LaunchService.Complex.NONE;
    /**
     * Ports linked by the last validate, kept so dropped ports can be unlinked later.
     */
    private Set<BlockPos> linkedPorts = Set.of();
    @Nullable private BlockPos linkedCradle;

    /**
     * True during countdown and ascent; while set, redstone from behind is ignored so the tower's
     * own output cannot throttle it.
     */
    private boolean emitting;

    // light client-bound sync
    private boolean dirtySync = true;
    /**
     * Game time of the last update packet, measured against SYNC_TICKS.
     */
    private long lastSync;
    /**
     * The sent* fields hold what was last pushed to the cradle and let updateCradle skip redundant
     * updates.
     */
    private LaunchRules.Phase sentPhase = LaunchRules.Phase.IDLE;
    private ItemStack sentProbe = ItemStack.EMPTY;
    @Nullable private Direction sentTrench;
    private long sentStart;

    /**
     * The view* fields are recomputed by serverTick on the server and read back from the update
     * tag on the client.
     */
    private LaunchRules.Phase viewPhase = LaunchRules.Phase.IDLE;
    private long viewPhaseStart;
    private LaunchRules.Wait viewWait = LaunchRules.Wait.NO_CRADLE;
    private int viewPercent;
    private int viewStep = 1;
    private int viewSteps = 3;
    private boolean viewRedstone;
    /**
     * -1 until a tick copies complex.missing().
     */
    private int viewMissing = -1;
    private int viewLaunchMb;
    private int viewCountdownLeft;

    public LaunchControlBlockEntity(BlockPos pos, BlockState state) {
        super(LaunchRegistry.LAUNCH_CONTROL_BE.get(), pos, state);
    }

    /* ------------------------------------------------------------------ */
    /* fuel predicate                                                       */
    /* ------------------------------------------------------------------ */

    private static String cachedTagId = "";
    /**
     * Parsed tag cached against cachedTagId so a tag key is not rebuilt on every fuel check.
     */
    private static TagKey<Fluid> cachedTag;

    /** The pad's fuel fluid tag, or null if none is defined or the id is invalid. */
    @Nullable
    public static TagKey<Fluid> fuelTag() {
        // With no fuel entry in the loaded data, nothing counts as fuel.
        var f = LaunchDataLoader.current().fuel();
        if (f.isEmpty()) return null;
        String id = f.get().fluidTag();
        // A repeat call with the same id returns the cached key; a changed id is parsed again and
        // re-cached.
        if (!id.equals(cachedTagId) || cachedTag == null) {
            var rl = ResourceLocation.tryParse(id);
            // An unparsable id returns null without touching the cache, so isFuel answers false.
            if (rl == null) return null;
            cachedTag = TagKey.create(Registries.FLUID, rl);
            cachedTagId = id;
        }
        return cachedTag;
    }

    /** Fuel predicate — the datapack-defined fluid tag. */
    public static boolean isFuel(FluidStack f) {
        TagKey<Fluid> tag = fuelTag();
        // Empty stacks and a missing tag both yield false.
        return tag != null && !f.isEmpty() && f.is(tag);
    }

    public static boolean isProbe(ItemStack s) {
        return s.is(LaunchRegistry.PROBE.get());
    }

    /** An item defined as a module in the loaded launch data. */
    public static boolean isModule(ItemStack s) {
        if (s.isEmpty()) return false;
        // Looks the module up by the item's registry key string in namespace:path form.
        return LaunchDataLoader.current()
                .module(BuiltInRegistries.ITEM.getKey(s.getItem()).toString())
                .isPresent();
    }

    /* ------------------------------------------------------------------ */
    /* ports' accessors                                                     */
    /* ------------------------------------------------------------------ */

    public IItemHandler automationItems() { return automationItems; }
    public IFluidHandler automationFluid() { return automationFluid; }
    public IItemHandler handItems() { return handItems; }
    public IFluidHandler handFluid() { return handFluid; }

    public ItemStack stack(int slot) { return items.getStackInSlot(slot); }
    /**
     * Snapshot list of all 11 stacks in slot order.
     */
    public List<ItemStack> slots() {
        List<ItemStack> out = new ArrayList<>(SLOTS);
        for (int i = 0; i < SLOTS; i++) out.add(items.getStackInSlot(i));
        return out;
    }
    public FluidStack fluid() { return tank.getFluid(); }
    @Nullable public UUID owner() { return owner; }
    public void setOwner(@Nullable UUID owner) { this.owner = owner; setChanged(); }
    @Nullable public Mission mission() { return mission; }

    /* accessors for the client block (synced view state) */
    public LaunchRules.Phase phase() { return viewPhase; }
    public long phaseStart() { return viewPhaseStart; }
    public LaunchRules.Wait waitReason() { return viewWait; }
    public int percent() { return viewPercent; }
    public int step() { return viewStep; }
    public int steps() { return viewSteps; }
    public boolean redstoneThrottle() { return viewRedstone; }
    public int missing() { return viewMissing; }
    public int launchMb() { return viewLaunchMb; }
    public int countdownLeft() { return viewCountdownLeft; }
    public LaunchService.Complex complex() { return complex; }
    /**
     * True only for ports linked by the most recent validate.
     */
    public boolean feeds(BlockPos port) { return linkedPorts.contains(port); }
    public boolean emitting() { return emitting; }

    /**
     * Forces validate on the next server tick whatever the timer says.
     */
    public void requestValidation() { validateRequested = true; }

    /** Advances the manual throttle step. */
    public int cycleThrottle() {
        // The next step comes from the current step and the number of steps in the loaded data;
        // dirtySync makes the client see the new value.
        manualStep = LaunchRules.nextStep(manualStep, LaunchDataLoader.current().steps().size());
        setChanged();
        dirtySync = true;
        return manualStep;
    }

    /* ------------------------------------------------------------------ */
    /* hand handling                                                        */
    /* ------------------------------------------------------------------ */

    public ItemStack insertFromHand(ItemStack stack) {
        // Tries the probe slot first and offers the remainder to the module slot; the hand
        // wrapper's validity check means a stack that fits neither comes back whole.
        ItemStack rest = handItems.insertItem(PROBE_SLOT, stack, false);
        return handItems.insertItem(MODULE_SLOT, rest, false);
    }

    /** Output first, then the probe, then the module. */
    public ItemStack takeByHand() {
        // Outputs are scanned in index order, and up to 64 items come from the first non-empty
        // one.
        for (int i = OUT_FIRST; i < SLOTS; i++) {
            if (!items.getStackInSlot(i).isEmpty()) return items.extractItem(i, 64, false);
        }
        if (!items.getStackInSlot(PROBE_SLOT).isEmpty()) return items.extractItem(PROBE_SLOT, 64, false);
        // Reached when outputs and probe are empty; an empty module slot yields an empty stack.
        return items.extractItem(MODULE_SLOT, 64, false);
    }

    public void dropContents() {
        // Server only; the tank contents are not dropped here.
        if (level == null || level.isClientSide) return;
        for (int i = 0; i < SLOTS; i++) {
            ItemStack s = items.getStackInSlot(i);
            if (!s.isEmpty()) {
                // Drops a copy at the top centre of the block, then empties the slot so the items
                // are not duplicated.
                Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 1.0,
                        worldPosition.getZ() + 0.5, s.copy());
            }
            items.setStackInSlot(i, ItemStack.EMPTY);
        }
    }

    /** Finish the current flight immediately. */
    public boolean finishNow() {
        if (mission == null) return false;
        // Jumps to DESCENT with the descent timer already at 160 and progress set to the full
        // work, so the next mission tick goes straight to unloading.
        mission = mission.with(LaunchRules.Phase.DESCENT, 160, mission.work());
        setChanged();
        dirtySync = true;
        return true;
    }

    /** Adopts a mission carried in from elsewhere; null is ignored. */
    public void restoreMission(@Nullable Mission m) {
        if (m == null) return;
        mission = m;
        // Cancels any running countdown so a restored mission cannot be overlapped by a new
        // ignition.
        countdown = -1;
        setChanged();
        dirtySync = true;
    }

    /* ------------------------------------------------------------------ */
    /* server tick                                                          */
    /* ------------------------------------------------------------------ */

    void serverTick(ServerLevel level) {
        long now = level.getGameTime();
        // The deadline is reset before validate runs, so a request or the timer triggers one check
        // and then waits another 100 ticks.
        if (validateRequested || now >= nextValidate) {
            validateRequested = false;
            nextValidate = now + VALIDATE_TICKS;
            validate(level);
        }

        LaunchData data = LaunchDataLoader.current();
        List<LaunchRules.Step> steps = data.steps();
        // The back face is both where throttle redstone is read and where the emitted signal goes.
        Direction back = getBlockState().getValue(LaunchControlBlock.FACING).getOpposite();
        int rsStep = emitting ? 0
                : LaunchRules.stepFromRedstone(level.getSignal(worldPosition.relative(back), back), steps.size());
        // Held redstone only — the emitted tower must not throttle itself.
        int step = LaunchRules.effectiveStep(manualStep, rsStep, steps.size());
        // With no fuel defined, a launch needs 0 mB.
        int launchMb = data.fuel().map(LaunchData.Fuel::launchMb).orElse(0);

        LaunchRules.Wait wait;
        if (mission != null) {
            // While a mission exists, the countdown logic is skipped entirely.
            wait = tickMission(level, steps.get(step - 1));
        } else {
            wait = startWait(level, data, launchMb, back);
            // countdown is -1 when idle, 0 on the first ready tick, and rises by one per ready
            // tick. Ignition happens once it reaches the configured tick count; with 60
            // configured, ignition comes on the 60th tick after the bell.
            if (countdown >= 0) {
                if (wait != LaunchRules.Wait.NONE) {
                    countdown = -1; // a starved launch never fires
                } else if (++countdown >= ServerConfig.launchCountdownTicks()) {
                    ignite(level, data);
                }
            } else if (wait == LaunchRules.Wait.NONE) {
                // The first tick with every start condition met starts the countdown and rings the
                // bell once.
                countdown = 0;
                level.playSound(null, worldPosition, SoundEvents.NOTE_BLOCK_BELL.value(),
                        SoundSource.BLOCKS, 1.0F, 0.6F);
            }
        }

        // With no mission, phase is COUNTDOWN while countdown >= 0 and IDLE otherwise.
        LaunchRules.Phase phase = mission != null ? mission.phase()
                : countdown >= 0 ? LaunchRules.Phase.COUNTDOWN : LaunchRules.Phase.IDLE;
        // Start time of the current phase. During a countdown with now = 1000 and countdown = 40,
        // the start is 960.
        long phaseStart = mission != null
                ? now - mission.phaseTime() : now - Math.max(0, countdown);
        boolean emit = phase == LaunchRules.Phase.COUNTDOWN || phase == LaunchRules.Phase.ASCENT;
        if (emit != emitting) {
            emitting = emit;
            BlockPos behind = worldPosition.relative(back);
            // Tells the block behind and its neighbours that the signal changed, so the emitted
            // redstone reaches them.
            level.neighborChanged(behind, getBlockState().getBlock(), worldPosition);
            level.updateNeighborsAtExceptFromFacing(behind, getBlockState().getBlock(), back.getOpposite());
        }

        // Sync only on meaningful change (percent quantized to 5%).
        int pct = mission == null ? 0 : LaunchRules.percent(mission.progress(), mission.work());
        // Ticks left to ignition. With 100 configured and countdown at 30, left is 70; the left /
        // 20 test below triggers a sync each time a whole second passes, e.g. from 3 at 60 ticks
        // to 2 at 59.
        int left = countdown >= 0 ? ServerConfig.launchCountdownTicks() - countdown : 0;
        if (phase != viewPhase || wait != viewWait || Math.abs(pct - viewPercent) >= 5
                || step != viewStep || (rsStep > 0) != viewRedstone
                || complex.missing() != viewMissing || launchMb != viewLaunchMb
                || phase == LaunchRules.Phase.COUNTDOWN && left / 20 != viewCountdownLeft / 20) {
            dirtySync = true;
        }
        // Captured before viewPhase is overwritten, for the packet timing check below.
        boolean phaseChanged = phase != viewPhase;
        viewPhase = phase;
        viewPhaseStart = phaseStart;
        viewWait = wait;
        viewPercent = pct;
        viewStep = step;
        viewSteps = steps.size();
        viewRedstone = rsStep > 0;
        viewMissing = complex.missing();
        viewLaunchMb = launchMb;
        viewCountdownLeft = left;

        // Controller block animates effective throttle 1..3.
        BlockState s = getBlockState();
        // Clamps to the block state's 1..3 range; step 5 is shown as 3 and step 0 as 1.
        int shown = Math.max(1, Math.min(3, step));
        if (s.getValue(LaunchControlBlock.THROTTLE) != shown) {
            // UPDATE_CLIENTS redraws the block without notifying neighbours.
            level.setBlock(worldPosition, s.setValue(LaunchControlBlock.THROTTLE, shown), Block.UPDATE_CLIENTS);
        }

        // Called every tick; updateCradle itself filters out unchanged state.
        updateCradle(level, phase, phaseStart);

        // Packets go out only when something changed, and no more than once per 10 ticks unless
        // the phase changed.
        if (dirtySync && (phaseChanged || now - lastSync >= SYNC_TICKS)) {
            dirtySync = false;
            lastSync = now;
            setChanged();
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    private LaunchRules.Wait startWait(ServerLevel level, LaunchData data, int launchMb, Direction back) {
        // There is room when the module's returns, plus the probe unless auto-relaunch will keep
        // it in slot 0, fit the outputs now; with no known module, room counts as true and the
        // module check reports the problem.
        boolean room = data.module(moduleId()).map(m -> fits(m.returns().stream()
                .map(r -> itemStack(r.item(), r.count())).toList(),
                ServerConfig.launchAutoRelaunch() ? ItemStack.EMPTY : items.getStackInSlot(PROBE_SLOT)))
                .orElse(true);
        BlockPos cradle = complex.cradle();
        // Every start condition is gathered here, and LaunchRules.startWait chooses which wait
        // reason, if any, applies.
        return LaunchRules.startWait(new LaunchRules.Start(
                ServerConfig.launchEnabled() && data.valid(),
                cradle != null, complex.formed(), complex.ports().size(), complex.trench() != null,
                isProbe(items.getStackInSlot(PROBE_SLOT)),
                isModule(items.getStackInSlot(MODULE_SLOT)),
                isFuel(tank.getFluid()) && tank.getFluidAmount() >= launchMb,
                room, cradle != null && LaunchService.skyOpen(level, cradle),
                held(level, back)));
    }

    /** A held signal from any side but the tower's own emission. */
    private boolean held(Level level, Direction back) {
        // Every face except the back counts, so the tower's own emission can never hold a launch.
        for (Direction d : Direction.values()) {
            if (d == back) continue;
            if (level.getSignal(worldPosition.relative(d), d) > 0) return true;
        }
        return false;
    }

    private String moduleId() {
        ItemStack m = items.getStackInSlot(MODULE_SLOT);
        // An empty module slot gives an empty id, which matches no module.
        return m.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(m.getItem()).toString();
    }

    private static ItemStack itemStack(String id, int count) {
        var rl = ResourceLocation.tryParse(id);
        // Unparsable or unregistered ids become an empty stack, which ignite filters out.
        Item it = rl == null ? null : BuiltInRegistries.ITEM.getOptional(rl).orElse(null);
        return it == null ? ItemStack.EMPTY : new ItemStack(it, count);
    }

    private void ignite(ServerLevel level, LaunchData data) {
        // Cleared before the module check so a vanished module does not leave a live countdown.
        countdown = -1;
        LaunchData.Module module = data.module(moduleId()).orElse(null);
        if (module == null) return;
        int launchMb = data.fuel().map(LaunchData.Fuel::launchMb).orElse(0);
        // The probe moves into the mission, and slot 0 is emptied so it cannot launch twice.
        ItemStack probe = items.getStackInSlot(PROBE_SLOT).copy();
        items.setStackInSlot(PROBE_SLOT, ItemStack.EMPTY);
        // Consumes one module and the launch fuel amount.
        items.extractItem(MODULE_SLOT, 1, false);
        tank.drain(launchMb, IFluidHandler.FluidAction.EXECUTE);
        List<ItemStack> returns = module.returns().stream()
                .map(r -> itemStack(r.item(), r.count()))
                .filter(s -> !s.isEmpty())
                .toList();
        // A new flight starts in ASCENT with phase time 0 and progress 0.
        mission = new Mission(LaunchRules.Phase.ASCENT, 0, 0L, module.flightWork(),
                module.module(), probe, returns);
        // Launch sounds play at the cradle when there is one.
        BlockPos at = complex.cradle() != null ? complex.cradle() : worldPosition;
        level.playSound(null, at, SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.BLOCKS, 12.0F, 0.5F);
        level.playSound(null, at, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 6.0F, 0.4F);
        VellelioCore.LOGGER.info("Launch Complex at {}: probe launched with {} (flight work {}, owner {})",
                worldPosition.toShortString(), module.module(), module.flightWork(), owner);
        setChanged();
        dirtySync = true;
    }

    /** One mission tick; returns a hold reason or NONE. */
    private LaunchRules.Wait tickMission(ServerLevel level, LaunchRules.Step step) {
        // Local snapshot; each branch builds the next mission from it.
        Mission m = mission;
        // A torn cradle freezes the flight at the current altitude.
        if (!complex.formed() || complex.cradle() == null) {
            // Returns before setChanged, with the mission untouched, so the flight resumes exactly
            // where it stopped.
            return complex.cradle() == null ? LaunchRules.Wait.NO_CRADLE : LaunchRules.Wait.UNFORMED;
        }
        LaunchRules.Wait wait = LaunchRules.Wait.NONE;
        switch (m.phase()) {
            // Ascent lasts 200 ticks: at phase time 199 the next tick moves to FLIGHT at 0.
            case ASCENT -> mission = m.phaseTime() + 1 >= 200
                    ? m.with(LaunchRules.Phase.FLIGHT, 0, m.progress())
                    : m.with(m.phase(), m.phaseTime() + 1, m.progress());
            case FLIGHT -> {
                // Liquid that is not fuel counts as no fuel at all.
                long fuel = isFuel(tank.getFluid()) ? tank.getFluidAmount() : 0;
                // Burn, new progress, pause and completion are all worked out from progress, work,
                // available fuel and the throttle step.
                LaunchRules.FlightTick ft = LaunchRules.flight(m.progress(), m.work(), fuel, step);
                if (ft.burnt() > 0) tank.drain(ft.burnt(), IFluidHandler.FluidAction.EXECUTE);
                if (ft.paused()) wait = LaunchRules.Wait.FUEL_EMPTY;
                // A paused flight still advances its phase time but keeps FLIGHT until LaunchRules
                // reports done.
                mission = ft.done()
                        ? m.with(LaunchRules.Phase.DESCENT, 0, ft.progress())
                        : m.with(LaunchRules.Phase.FLIGHT, m.phaseTime() + 1, ft.progress());
            }
            case DESCENT -> {
                // Descent waits 160 ticks, then tries to unload on each tick until it succeeds.
                if (m.phaseTime() < 160) {
                    mission = m.with(m.phase(), m.phaseTime() + 1, m.progress());
                } else if (!unload(level, m)) {
                    wait = LaunchRules.Wait.OUTPUT_FULL; // hatch full: the probe waits, never lost
                }
            }
            // Any other loaded phase, such as IDLE or COUNTDOWN, is moved into FLIGHT at time 0.
            default -> mission = m.with(LaunchRules.Phase.FLIGHT, 0, m.progress()); // recovery
        }
        // Marks the block changed on each mission tick so the advancing mission is saved.
        setChanged();
        return wait;
    }

    /** Lands the flight: returns go to the output slots, the probe too unless kept in slot 0 for a relaunch. */
    private boolean unload(ServerLevel level, Mission m) {
        // Auto-relaunch keeps the probe only when slot 0 is empty; otherwise the probe goes to the
        // outputs.
        boolean relaunch = ServerConfig.launchAutoRelaunch()
                && items.getStackInSlot(PROBE_SLOT).isEmpty();
        // All-or-nothing: the fit is checked first, so a landing never leaves part of its returns
        // behind.
        if (!fits(m.returns(), relaunch ? ItemStack.EMPTY : m.probe())) return false;
        for (ItemStack r : m.returns()) insertOutput(r.copy(), false);
        if (relaunch) {
            // Reuse the same probe for the next flight.
            items.setStackInSlot(PROBE_SLOT, m.probe().copy());
        } else {
            insertOutput(m.probe().copy(), false);
        }
        // Cleared before the flight count and log, so the next tick is free to start a countdown.
        mission = null;
        // Flights are only counted for an owned controller; otherwise the logged count is 0.
        long n = owner == null ? 0
                : LaunchService.countFlight(level.getServer(), owner, m.module());
        VellelioCore.LOGGER.info("Launch Complex at {}: probe returned with {} (module {}, team flights of it {})",
                worldPosition.toShortString(),
                m.returns().stream().map(s -> s.getCount() + "x" + BuiltInRegistries.ITEM.getKey(s.getItem())).toList(),
                m.module(), n);
        level.playSound(null, complex.cradle() != null ? complex.cradle() : worldPosition,
                SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.6F, 0.7F);
        dirtySync = true;
        return true;
    }

    /** Could all stacks + extra land in the output slots right now? */
    private boolean fits(List<ItemStack> stacks, ItemStack extra) {
        // Simulates on copies of the output slots. Stacks are placed one after another, so earlier
        // stacks use up space: with one free slot and two different returns, the second does not
        // fit.
        ItemStackHandler sim = new ItemStackHandler(OUT_SLOTS);
        for (int i = 0; i < OUT_SLOTS; i++) sim.setStackInSlot(i, items.getStackInSlot(OUT_FIRST + i).copy());
        List<ItemStack> all = new ArrayList<>(stacks);
        if (!extra.isEmpty()) all.add(extra);
        for (ItemStack s : all) {
            ItemStack left = s.copy();
            for (int i = 0; i < OUT_SLOTS && !left.isEmpty(); i++) left = sim.insertItem(i, left, false);
            if (!left.isEmpty()) return false;
        }
        return true;
    }

    private ItemStack insertOutput(ItemStack s, boolean simulate) {
        ItemStack left = s;
        // Writes to the raw handler, not a wrapper, because the wrappers reject every insert into
        // output slots; this is the only route items take into the outputs.
        for (int i = OUT_FIRST; i < SLOTS && !left.isEmpty(); i++) left = items.insertItem(i, left, simulate);
        return left;
    }

    /* ------------------------------------------------------------------ */
    /* formation link upkeep                                                */
    /* ------------------------------------------------------------------ */

    private void validate(ServerLevel level) {
        complex = LaunchService.check(level, worldPosition);
        // An unformed complex links no ports.
        Set<BlockPos> ports = complex.formed() ? new HashSet<>(complex.ports()) : Set.of();
        // Ports that dropped out are unlinked when loaded; unloaded ones are skipped.
        for (BlockPos p : linkedPorts) {
            if (!ports.contains(p) && level.isLoaded(p)
                    && level.getBlockEntity(p) instanceof LaunchPortBlockEntity pb) {
                pb.unlink(worldPosition);
            }
        }
        // Current ports are linked again on every check, not only newly found ones.
        for (BlockPos p : ports) {
            if (level.getBlockEntity(p) instanceof LaunchPortBlockEntity pb) pb.link(worldPosition);
        }
        // Immutable copy, so the links are only replaced by the next validate.
        linkedPorts = Set.copyOf(ports);

        // The controller turns to face the cradle.
        BlockPos cradle = complex.cradle();
        if (cradle != null) {
            // With y fixed at 0 the nearest direction is the horizontal one toward the cradle;
            // facing only changes when the complex is formed.
            Direction toward = Direction.getNearest(
                    cradle.getX() - worldPosition.getX(), 0.0F, cradle.getZ() - worldPosition.getZ());
            BlockState s = getBlockState();
            if (complex.formed() && toward.getAxis().isHorizontal()
                    && s.getValue(LaunchControlBlock.FACING) != toward) {
                // UPDATE_ALL, because turning the block moves its back face and so the redstone
                // input and output sides.
                level.setBlock(worldPosition,
                        s.setValue(LaunchControlBlock.FACING, toward), Block.UPDATE_ALL);
            }
        }
        // Switching or losing the cradle blanks the old cradle's display.
        if (linkedCradle != null && !linkedCradle.equals(cradle)) {
            clearCradle(level, linkedCradle);
        }
        linkedCradle = cradle;
        dirtySync = true;
    }

    private void updateCradle(ServerLevel level, LaunchRules.Phase phase, long phaseStart) {
        // No linked, loaded cradle block entity means nothing to show.
        BlockPos cradle = linkedCradle;
        if (cradle == null || !level.isLoaded(cradle)
                || !(level.getBlockEntity(cradle) instanceof ProbeCradleBlockEntity cb)) {
            return;
        }
        // In flight the mission's probe is shown; otherwise whatever sits in slot 0.
        ItemStack probe = mission != null ? mission.probe() : items.getStackInSlot(PROBE_SLOT);
        Direction trench = complex.trench();
        boolean probeChanged = !ItemStack.isSameItemSameComponents(probe, sentProbe);
        // Skips the update when nothing changed and the phase start moved by 20 ticks or less.
        if (phase == sentPhase && !probeChanged && trench == sentTrench
                && Math.abs(phaseStart - sentStart) <= 20) {
            return; // a second of clock drift never justifies a packet
        }
        // A packet is broadcast only when the phase or probe changes; trench or clock corrections
        // update the cradle entity without one.
        boolean announce = phase != sentPhase || probeChanged;
        sentPhase = phase;
        sentProbe = probe.copy();
        sentTrench = trench;
        sentStart = phaseStart;
        cb.setFx(worldPosition, phase, phaseStart, probe, trench);
        if (announce) LaunchService.sendFx(level, cradle, phase, phaseStart, probe, trench);
    }

    private void clearCradle(ServerLevel level, BlockPos cradle) {
        // Only clears a cradle still controlled by this position, so another controller's display
        // is left alone.
        if (level.isLoaded(cradle)
                && level.getBlockEntity(cradle) instanceof ProbeCradleBlockEntity cb
                && worldPosition.equals(cb.control())) {
            cb.setFx(null, LaunchRules.Phase.IDLE, 0, ItemStack.EMPTY, null);
            LaunchService.sendFx(level, cradle, LaunchRules.Phase.IDLE, 0, ItemStack.EMPTY, null);
        }
        // Resetting the sent state makes the next updateCradle see a change and announce again.
        sentPhase = LaunchRules.Phase.IDLE;
        sentProbe = ItemStack.EMPTY;
    }

    private void contentsChanged() {
        dirtySync = true;
        setChanged();
    }

    /* ------------------------------------------------------------------ */
    /* capability handles                                                   */
    /* ------------------------------------------------------------------ */

    private final class Slots implements IItemHandler {
        private final boolean hand;
        Slots(boolean hand) { this.hand = hand; }
        @Override public int getSlots() { return SLOTS; }
        @Override public ItemStack getStackInSlot(int slot) { return items.getStackInSlot(slot); }
        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Empty or invalid stacks are returned unchanged, so output slots never accept inserts
            // from outside.
            if (stack.isEmpty() || !isItemValid(slot, stack)) return stack;
            return items.insertItem(slot, stack, simulate);
        }
        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Hand access may take from any slot, including probe and module.
            if (slot < OUT_FIRST && !hand) return ItemStack.EMPTY; // automation only takes products
            return items.extractItem(slot, amount, simulate);
        }
        @Override public int getSlotLimit(int slot) { return slot == PROBE_SLOT ? 1 : 64; }
        /**
         * Only the probe slot and module slot accept anything, each checked against its own
         * predicate.
         */
        @Override public boolean isItemValid(int slot, ItemStack stack) {
            return switch (slot) {
                case PROBE_SLOT -> isProbe(stack);
                case MODULE_SLOT -> isModule(stack);
                default -> false;
            };
        }
    }

    private final class Fuel implements IFluidHandler {
        private final boolean hand;
        Fuel(boolean hand) { this.hand = hand; }
        @Override public int getTanks() { return 1; }
        /**
         * There is a single tank, so the index is ignored.
         */
        @Override public FluidStack getFluidInTank(int t) { return tank.getFluid(); }
        @Override public int getTankCapacity(int t) { return CAPACITY; }
        @Override public boolean isFluidValid(int t, FluidStack stack) { return isFuel(stack); }
        @Override public int fill(FluidStack resource, FluidAction action) {
            return isFuel(resource) ? tank.fill(resource, action) : 0;
        }
        @Override public FluidStack drain(FluidStack resource, FluidAction action) {
            // Automation can never drain fuel; only the hand wrapper passes drains to the tank.
            return hand ? tank.drain(resource, action) : FluidStack.EMPTY;
        }
        @Override public FluidStack drain(int maxDrain, FluidAction action) {
            return hand ? tank.drain(maxDrain, action) : FluidStack.EMPTY;
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Registers with LaunchService on the server only.
        if (level instanceof ServerLevel sl) LaunchService.track(sl, worldPosition);
    }

    @Override
    public void setRemoved() {
        // On removal the controller also blanks its cradle and unlinks every loaded port.
        super.setRemoved();
        if (level instanceof ServerLevel sl) {
            LaunchService.untrack(sl, worldPosition);
            if (linkedCradle != null) clearCradle(sl, linkedCradle);
            for (BlockPos p : linkedPorts) {
                if (sl.isLoaded(p) && sl.getBlockEntity(p) instanceof LaunchPortBlockEntity pb) {
                    pb.unlink(worldPosition);
                }
            }
        }
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        // Chunk unload only untracks; port links and the cradle display stay as they are.
        if (level instanceof ServerLevel sl) LaunchService.untrack(sl, worldPosition);
    }

    /* ------------------------------------------------------------------ */
    /* persistence + sync                                                   */
    /* ------------------------------------------------------------------ */

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("items", items.serializeNBT(registries));
        tag.put("tank", tank.writeToNBT(registries, new CompoundTag()));
        if (owner != null) tag.putUUID("owner", owner);
        tag.putInt("throttle", manualStep);
        // The countdown is saved only while it runs; loading treats its absence as -1.
        if (countdown >= 0) tag.putInt("countdown", countdown);
        if (mission != null) {
            // If the mission fails to encode, the tag is simply left without a mission.
            Mission.CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), mission)
                    .result().ifPresent(t -> tag.put("mission", t));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Missing items are skipped, but the tank reads an empty compound when its tag is absent.
        if (tag.contains("items")) items.deserializeNBT(registries, tag.getCompound("items"));
        tank.readFromNBT(registries, tag.getCompound("tank"));
        owner = tag.hasUUID("owner") ? tag.getUUID("owner") : null;
        // An absent throttle reads as 0 and becomes 1.
        manualStep = Math.max(1, tag.getInt("throttle"));
        countdown = tag.contains("countdown") ? tag.getInt("countdown") : -1;
        // An unparsable mission loads as no mission.
        mission = tag.contains("mission")
                ? Mission.CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), tag.get("mission"))
                        .result().orElse(null)
                : null;
        // The view tag is written only by getUpdateTag, so this branch runs on client sync.
        if (tag.contains("view")) {
            CompoundTag v = tag.getCompound("view");
            // Phase and wait are stored by ordinal and mapped back here.
            viewPhase = LaunchRules.Phase.byOrdinal(v.getInt("phase"));
            viewPhaseStart = v.getLong("start");
            viewWait = LaunchRules.Wait.byOrdinal(v.getInt("wait"));
            viewPercent = v.getInt("pct");
            viewStep = v.getInt("step");
            viewSteps = v.getInt("steps");
            viewRedstone = v.getBoolean("rs");
            viewMissing = v.getInt("missing");
            viewLaunchMb = v.getInt("launch");
            viewCountdownLeft = v.getInt("left");
        }
    }

    /* ------------------------------------------------------------------ */
    /* item components — the mission and fuel ride the item stack           */
    /* ------------------------------------------------------------------ */

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Attaches the running mission and any fuel to the item produced from this block.
        if (mission != null) components.set(LaunchRegistry.MISSION.get(), mission);
        if (!tank.isEmpty()) {
            components.set(LaunchRegistry.LAUNCH_FUEL.get(), SimpleFluidContent.copyOf(tank.getFluid()));
        }
    }

    @Override
    protected void applyImplicitComponents(BlockEntity.DataComponentInput input) {
        super.applyImplicitComponents(input);
        // restoreMission ignores null, so an item with no mission leaves the current one alone.
        restoreMission(input.get(LaunchRegistry.MISSION.get()));
        SimpleFluidContent fuel = input.get(LaunchRegistry.LAUNCH_FUEL.get());
        // An empty or missing fuel component leaves the tank as it is.
        if (fuel != null && !fuel.isEmpty()) tank.setFluid(fuel.copy());
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        super.removeComponentsFromTag(tag);
        // Mission and tank travel as components, so they are removed from the item's block-entity
        // tag to avoid carrying them twice.
        tag.remove("mission");
        tag.remove("tank");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Starts from the full save data, so items, tank and mission reach the client alongside
        // the view fields.
        CompoundTag tag = saveWithoutMetadata(registries);
        CompoundTag v = new CompoundTag();
        v.putInt("phase", viewPhase.ordinal());
        v.putLong("start", viewPhaseStart);
        v.putInt("wait", viewWait.ordinal());
        v.putInt("pct", viewPercent);
        v.putInt("step", viewStep);
        v.putInt("steps", viewSteps);
        v.putBoolean("rs", viewRedstone);
        v.putInt("missing", viewMissing);
        v.putInt("launch", viewLaunchMb);
        v.putInt("left", viewCountdownLeft);
        tag.put("view", v);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the tag from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
