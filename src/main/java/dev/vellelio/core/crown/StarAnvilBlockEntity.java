/*
 * Runs the star anvil. It keeps four input slots and one output slot in a single item handler,
 * plus a fluid tank, and exposes them through insert-only, extract-only and fill-gated handler
 * views. Each server tick it revalidates the crown on request or on a timer, and rematches the
 * recipe only when the inputs or the recipe generation changed. It then reads the lens mounts,
 * feeds a `CrownRules.View` to `CrownRules.tick`, and on completion consumes inputs and fluid into
 * the output. Afterwards it rebuilds a compact view and sends a block update only when that view
 * changed enough. Saved data holds items, tank and forge progress, while update tags add a "view"
 * compound that `loadAdditional` restores on the client.
 */
package dev.vellelio.core.crown;

import dev.vellelio.core.config.ServerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The star anvil at the heart of a crown.
 *
 * <p>The server is authoritative: the tick validates the crown (periodically or on
 * request) and advances the forge via {@link CrownRules}. Clients read the synced
 * view (reason, percent, lens, pending result) and the flash event.</p>
 */
public final class StarAnvilBlockEntity extends BlockEntity {

    /**
     * `INPUTS` is both the number of input slots and the index just past them, so `OUTPUT` = 4
     * places the output right after inputs 0–3 in one handler of `INPUTS + 1` = 5 slots.
     */
    public static final int INPUTS = 4;
    public static final int OUTPUT = 4;
    public static final int CAPACITY = 4000;

    /** Minimum change in percent that forces a sync on its own. */
    private static final int PCT_STEP = 5;

    /**
     * A change in any of the five slots, the output included, goes through `contentsChanged`, so
     * the recipe is rematched and a sync is forced.
     */
    private final ItemStackHandler items = new ItemStackHandler(INPUTS + 1) {
        @Override protected void onContentsChanged(int slot) { contentsChanged(); }
    };
    /**
     * Filling or draining the tank also marks the recipe dirty and forces a sync, since the
     * pending recipe's fluid check depends on it.
     */
    private final FluidTank tank = new FluidTank(CAPACITY) {
        @Override protected void onContentsChanged() { StarAnvilBlockEntity.this.contentsChanged(); }
    };

    /**
     * All four handlers are views over the same `items` and `tank`. `fluidInput` rejects draining,
     * while `handTank` allows it.
     */
    private final IItemHandler inputHandler = new InputHandler();
    private final IItemHandler outputHandler = new OutputHandler();
    private final IFluidHandler fluidInput = new FluidInput(false);
    private final IFluidHandler handTank = new FluidInput(true);

    // ---- authoritative server state ----
    private CrownRules.Forge forge = CrownRules.Forge.IDLE;
    /**
     * Recomputed in `serverTick` only when `recipeDirty` is set or the recipe generation moved,
     * because matching scans every recipe.
     */
    @Nullable private RecipeHolder<StarforgeRecipe> pending;
    private boolean recipeDirty = true;
    /**
     * Together with `recipeDirty` starting true, the first tick always runs a match.
     */
    private int recipeGeneration = -1;
    private boolean validateRequested = true; // first tick validates
    private long nextValidate;

    // ---- derived view (synced) ----
    private CrownRules.Reason reason = CrownRules.Reason.UNFORMED;
    /**
     * -1 means no specific lens is blamed; otherwise it holds the lens chosen in `serverTick` for
     * a wrong chord.
     */
    private int reasonLens = -1;
    private int percent;
    private int lensesIn;
    private String chord = "";
    private int recipeMask;
    private int signal;
    private boolean swingOutState;
    private ItemStack pendingResult = ItemStack.EMPTY;
    /**
     * Set by content changes, mount list changes and view changes, and cleared in `serverTick`
     * right after the block update is sent.
     */
    private boolean dirtySync;

    // ---- client-only ----
    private long flashUntil;

    public StarAnvilBlockEntity(BlockPos pos, BlockState state) {
        super(CrownRegistry.STAR_ANVIL_BE.get(), pos, state);
    }

    // ---- access ----

    public IItemHandler inputHandler() { return inputHandler; }

    public IItemHandler outputHandler() { return outputHandler; }

    public IFluidHandler fluidInput() { return fluidInput; }

    public IFluidHandler handTank() { return handTank; }

    /**
     * Slot indices 0 to 3 are inputs and `OUTPUT` (4) is the output.
     */
    public ItemStack stack(int slot) { return items.getStackInSlot(slot); }

    public FluidStack fluid() { return tank.getFluid(); }

    /**
     * Has one entry per input slot in slot order, with empty slots kept, so list indices equal
     * slot numbers; `complete` and `acceptable` rely on this.
     */
    public List<ItemStack> inputs() {
        List<ItemStack> out = new ArrayList<>(INPUTS);
        for (int i = 0; i < INPUTS; i++) out.add(items.getStackInSlot(i));
        return out;
    }

    public CrownRules.Reason reason() { return reason; }

    public int reasonLens() { return reasonLens; }

    public int percent() { return percent; }

    public int lensesIn() { return lensesIn; }

    public String chord() { return chord; }

    public int recipeMask() { return recipeMask; }

    public int signal() { return signal; }

    public ItemStack pendingResult() { return pendingResult; }

    /**
     * Stays -1 until the first validation stores a value through `setCrown`.
     */
    public int missing() { return missing; }
    private int missing = -1;

    public List<BlockPos> mounts() { return mounts; }
    private List<BlockPos> mounts = List.of();

    /** Progress of the current forging. */
    public double progress() { return forge.progress(); }

    /** The recipe matching the current inputs, if any. */
    @Nullable
    public RecipeHolder<StarforgeRecipe> pendingRecipe() { return pending; }

    public long flashUntil() { return flashUntil; }

    /**
     * Reads false when the blockstate has no `FORMED` property.
     */
    public boolean formed() {
        return getBlockState().hasProperty(StarAnvilBlock.FORMED)
                && getBlockState().getValue(StarAnvilBlock.FORMED);
    }

    /** Forces a validation on the next server tick. */
    public void requestValidation() { validateRequested = true; }

    /** Stores the result of a crown validation and mirrors the formed state into the blockstate. */
    void setCrown(boolean formed, int missing, List<BlockPos> mounts) {
        // `missing` alone does not set `dirtySync`; its new value reaches clients with the next
        // sync triggered by something else.
        this.missing = missing;
        // The list is copied and a sync forced only when the mount positions actually differ.
        if (!this.mounts.equals(mounts)) {
            this.mounts = List.copyOf(mounts);
            dirtySync = true;
        }
        BlockState s = getBlockState();
        // Changing `FORMED` also clears `ACTIVE`. The next server tick sets `ACTIVE` again from
        // the forging reason.
        if (level != null && s.getValue(StarAnvilBlock.FORMED) != formed) {
            level.setBlock(worldPosition,
                    s.setValue(StarAnvilBlock.FORMED, formed).setValue(StarAnvilBlock.ACTIVE, false),
                    Block.UPDATE_ALL);
        }
    }

    // ---- server tick: validate crown, advance the forge ----

    void serverTick(ServerLevel level) {
        long now = level.getGameTime();
        // Validation runs when requested or once `crownValidateTicks` have passed since the last
        // run; `nextValidate` starts at 0, so the timer is due immediately as well.
        if (validateRequested || now >= nextValidate) {
            validateRequested = false;
            nextValidate = now + ServerConfig.crownValidateTicks();
            CrownService.validate(level, worldPosition, this);
        }

        // Recipe lookup is a full scan: do it only when the inputs or the recipes changed.
        int gen = CrownService.recipeGeneration(level);
        // A changed recipe generation forces a rematch even when no slot changed.
        if (recipeDirty || gen != recipeGeneration) {
            recipeDirty = false;
            recipeGeneration = gen;
            pending = CrownService.match(level, inputs()).orElse(null);
        }

        // A mount position that no longer holds a `LensMountBlockEntity` keeps lens -1 and counts
        // as not in.
        int[] lenses = new int[mounts.size()];
        boolean[] in = new boolean[mounts.size()];
        for (int i = 0; i < mounts.size(); i++) {
            lenses[i] = -1;
            if (level.getBlockEntity(mounts.get(i)) instanceof LensMountBlockEntity m) {
                lenses[i] = m.lensIndex();
                in[i] = m.fullyIn();
            }
        }
        int playing = CrownRules.lensesIn(lenses, in);
        // Night only counts when the sky above is open.
        boolean skyOpen = CrownService.skyOpen(level, worldPosition);
        // With no pending recipe the id is null, the mask 0, the time 1, and the fluid and output
        // checks are false. When open sky is not required the sky check passes, but night still
        // only counts under open sky.
        CrownRules.View view = new CrownRules.View(
                ServerConfig.crownEnabled(),
                formed(),
                pending == null ? null : pending.id().toString(),
                pending == null ? 0 : pending.value().chordMask(),
                pending == null ? 1 : pending.value().time(),
                playing,
                pending != null && pending.value().fluidMatches(tank.getFluid()),
                pending != null && outputFits(pending.value().result()),
                skyOpen || !ServerConfig.crownRequireOpenSky(),
                skyOpen && level.isNight(),
                ServerConfig.crownNightTimeFactor());

        // The forge state is replaced every tick by the step's next state. The recipe is completed
        // only when the step reports done and a recipe is pending.
        CrownRules.Step step = CrownRules.tick(forge, view);
        forge = step.next();
        if (step.done() && pending != null) {
            complete(level, pending.value(), playing);
        }

        // ---- derived (synced) view ----
        StarforgeRecipe r = pending == null ? null : pending.value();
        // For a wrong chord the first missing lens is reported; only when none is missing is the
        // first extra lens reported instead.
        int lens = switch (step.reason()) {
            case WRONG_CHORD -> {
                int m = CrownRules.firstMissing(playing, r.chordMask());
                yield m >= 0 ? m : CrownRules.firstExtra(playing, r.chordMask());
            }
            default -> -1;
        };
        boolean swingOut = step.reason() == CrownRules.Reason.WRONG_CHORD
                && CrownRules.firstMissing(playing, r.chordMask()) < 0; // nothing missing, so a lens is extra
        // The percent drops to 0 on the completing tick, so the bar resets instead of showing
        // full.
        int pct = step.done() ? 0 : CrownRules.percent(forge.progress(), view.time());
        int sig = r == null ? 0 : r.signal();
        String chordId = r == null ? "" : r.chord().toString();
        ItemStack result = r == null ? ItemStack.EMPTY : r.result();

        // A percent change below `PCT_STEP` does not force a sync alone, so 40 to 44 stays silent
        // while 40 to 45 syncs. Reaching or leaving 0 always syncs, as in 3 to 0.
        if (step.reason() != reason || lens != reasonLens || swingOut != swingOutState
                || Math.abs(pct - percent) >= PCT_STEP || (pct == 0) != (percent == 0)
                || playing != lensesIn || !chordId.equals(chord)
                || !ItemStack.matches(result, pendingResult)) {
            dirtySync = true;
        }
        reason = step.reason();
        reasonLens = lens;
        swingOutState = swingOut;
        percent = pct;
        lensesIn = playing;
        chord = chordId;
        recipeMask = r == null ? 0 : r.chordMask();
        // Copied so the stored view never shares the recipe's result stack.
        pendingResult = result.copy();

        // Comparators are notified only when the recipe's signal value changes, not on every tick.
        if (sig != signal) {
            signal = sig;
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        }

        // ACTIVE mirrors the forging state in the blockstate.
        BlockState s = getBlockState();
        // The blockstate is written only when `ACTIVE` differs, avoiding a block update every
        // tick.
        boolean active = reason.forging();
        if (s.getValue(StarAnvilBlock.ACTIVE) != active) {
            level.setBlock(worldPosition, s.setValue(StarAnvilBlock.ACTIVE, active), Block.UPDATE_ALL);
        }

        if (dirtySync) {
            dirtySync = false;
            setChanged();
            // `sendBlockUpdated` delivers `getUpdatePacket`, whose tag carries the view fields set
            // above.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /** True when the chord is wrong only because an extra lens is in and must be swung out. */
    public boolean swingOut() { return swingOutState; }

    /**
     * An empty output always fits. Otherwise the item and components must match and the counts
     * must fit one stack: 60 in the output plus a result of 8 against a max of 64 gives 68, so it
     * does not fit.
     */
    private boolean outputFits(ItemStack result) {
        ItemStack out = items.getStackInSlot(OUTPUT);
        if (out.isEmpty()) return true;
        return ItemStack.isSameItemSameComponents(out, result)
                && out.getCount() + result.getCount() <= out.getMaxStackSize();
    }

    /**
     * Consumes inputs by pairing the k-th non-empty input slot with ingredient `assign[k]`. If
     * slots 1 and 3 are empty, `filled` is [0, 2], and slot 2 shrinks by the count of ingredient
     * `assign[1]`.
     */
    private void complete(ServerLevel level, StarforgeRecipe r, int playing) {
        List<ItemStack> in = inputs();
        int[] assign = r.assignment(in);
        if (assign == null) return; // should not happen; nothing is consumed if it does
        int[] filled = IntStream.range(0, INPUTS)
                .filter(i -> !in.get(i).isEmpty()).toArray();
        for (int k = 0; k < filled.length; k++) {
            // The stack is copied, shrunk and set back so the handler's change callback fires; a
            // shrunk-to-nothing stack is stored as `EMPTY`.
            ItemStack st = items.getStackInSlot(filled[k]).copy();
            st.shrink(r.ingredients().get(assign[k]).count());
            items.setStackInSlot(filled[k], st.isEmpty() ? ItemStack.EMPTY : st);
        }
        // Drains only when the recipe names a fluid, and by that fluid's amount.
        r.fluid().ifPresent(f -> tank.drain(f.amount(), IFluidHandler.FluidAction.EXECUTE));

        ItemStack out = items.getStackInSlot(OUTPUT);
        ItemStack res = r.result().copy();
        if (out.isEmpty()) {
            items.setStackInSlot(OUTPUT, res);
        } else {
            // Merges by raising the existing output count by the result count; this line does no
            // stack-size check of its own.
            items.setStackInSlot(OUTPUT, out.copyWithCount(out.getCount() + res.getCount()));
        }
        // Event id 1 is handled in `triggerEvent`, which starts the client flash.
        level.blockEvent(worldPosition, getBlockState().getBlock(), 1, 0); // client flash
        // One chord sound plays per playing lens, at pitch 0.5 + n × 0.1875, so lens 0 plays at
        // 0.5 and lens 4 at 1.25.
        for (int n : Chord.lenses(playing)) {
            level.playSound(null, worldPosition, CrownRegistry.CHORD_SOUND.get(), SoundSource.BLOCKS,
                    1f, 0.5f + n * 0.1875f);
        }
    }

    @Override
    public boolean triggerEvent(int id, int type) {
        // Id 1 is claimed on both sides, but only the client sets the flash window, 12 game ticks
        // long.
        if (id == 1) {
            if (level != null && level.isClientSide) flashUntil = level.getGameTime() + 12;
            return true;
        }
        return super.triggerEvent(id, type);
    }

    /**
     * Marks the recipe for rematch and forces a sync on the next server tick; it also flags the
     * chunk for saving.
     */
    private void contentsChanged() {
        recipeDirty = true;
        dirtySync = true;
        setChanged();
    }

    // ---- player interaction ----

    /** Insert from a held stack into the input slots in order; returns the remainder. */
    public ItemStack insertFromHand(ItemStack stack) {
        // Goes through `inputHandler`, so each slot applies the `acceptable` rules, and the
        // remainder flows on to slots 0, 1, 2 and 3 in turn.
        ItemStack left = stack;
        for (int i = 0; i < INPUTS && !left.isEmpty(); i++) {
            left = inputHandler.insertItem(i, left, false);
        }
        return left;
    }

    /** Take from the output first, then the inputs from the last slot down. */
    public ItemStack takeByHand() {
        // Extracts straight from `items`, since `inputHandler` refuses extraction. Up to 64 items
        // come from the single slot picked.
        if (!items.getStackInSlot(OUTPUT).isEmpty()) return items.extractItem(OUTPUT, 64, false);
        for (int i = INPUTS - 1; i >= 0; i--) {
            if (!items.getStackInSlot(i).isEmpty()) return items.extractItem(i, 64, false);
        }
        return ItemStack.EMPTY;
    }

    public void dropContents() {
        if (level == null || level.isClientSide) return;
        // The inclusive bound covers the four inputs and the output. Copies are dropped one block
        // above center, and the slots themselves are left as they are.
        for (int i = 0; i <= OUTPUT; i++) {
            ItemStack s = items.getStackInSlot(i);
            if (!s.isEmpty()) {
                Containers.dropItemStack(level,
                        worldPosition.getX() + 0.5, worldPosition.getY() + 1, worldPosition.getZ() + 0.5, s.copy());
            }
        }
    }

    /** How many items of {@code stack} the input slot can take so that some recipe still accepts the inputs. */
    int acceptable(int slot, ItemStack stack) {
        // Returns 0 on the client, for an empty stack, or for a slot outside the inputs, so
        // inserts only take effect on the server.
        if (level == null || level.isClientSide || stack.isEmpty() || slot < 0 || slot >= INPUTS) return 0;
        ItemStack cur = items.getStackInSlot(slot);
        // An occupied slot only takes more of the same item with the same components.
        if (!cur.isEmpty() && !ItemStack.isSameItemSameComponents(cur, stack)) return 0;
        List<ItemStack> in = inputs();
        // An item type may only occupy one input slot.
        if (cur.isEmpty()) {
            for (int i = 0; i < INPUTS; i++) {
                if (i != slot && ItemStack.isSameItemSameComponents(in.get(i), stack)) return 0;
            }
        }
        List<RecipeHolder<StarforgeRecipe>> recipes = CrownService.recipes(level);
        // `cap` is the largest count that any ingredient of any recipe asks for when it matches
        // this stack; with no matching ingredient it stays 0 and nothing is accepted.
        int cap = 0;
        for (RecipeHolder<StarforgeRecipe> h : recipes) {
            for (SizedIngredient g : h.value().ingredients()) {
                if (g.ingredient().test(stack)) cap = Math.max(cap, g.count());
            }
        }
        // With `cap` 8 and 3 already in the slot, `room` is 5. A held stack of 10 tries 5, 4, 3, 2
        // and 1, returning the first count that some recipe accepts.
        int room = Math.min(stack.getMaxStackSize(), cap) - cur.getCount();
        // Largest amount first.
        for (int n = Math.min(stack.getCount(), room); n >= 1; n--) {
            List<ItemStack> trial = new ArrayList<>(in);
            trial.set(slot, stack.copyWithCount(cur.getCount() + n));
            for (RecipeHolder<StarforgeRecipe> h : recipes) {
                if (h.value().accepts(trial)) return n;
            }
        }
        return 0;
    }

    private final class InputHandler implements IItemHandler {
        @Override public int getSlots() { return INPUTS; }
        @Override public ItemStack getStackInSlot(int slot) { return items.getStackInSlot(slot); }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // `acceptable` allows only an empty slot or one with the same item, so writing `cur` +
            // `n` with the incoming stack's item is consistent. The unconsumed part is returned.
            int n = acceptable(slot, stack);
            if (n <= 0) return stack;
            if (!simulate) {
                ItemStack cur = items.getStackInSlot(slot);
                items.setStackInSlot(slot, stack.copyWithCount(cur.getCount() + n));
            }
            return stack.getCount() == n ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - n);
        }

        // The input side is insert-only.
        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) { return ItemStack.EMPTY; }
        @Override public int getSlotLimit(int slot) { return 64; }
        /**
         * Validity is judged for a single item, so a slot reports valid if at least one more item
         * could go in.
         */
        @Override public boolean isItemValid(int slot, ItemStack stack) { return acceptable(slot, stack.copyWithCount(1)) > 0; }
    }

    private final class OutputHandler implements IItemHandler {
        @Override public int getSlots() { return 1; }
        /**
         * The slot argument is ignored; this view always maps to the output slot, which can only
         * be extracted.
         */
        @Override public ItemStack getStackInSlot(int slot) { return items.getStackInSlot(OUTPUT); }
        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return stack; }
        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) { return items.extractItem(OUTPUT, amount, simulate); }
        @Override public int getSlotLimit(int slot) { return 64; }
        @Override public boolean isItemValid(int slot, ItemStack stack) { return false; }
    }

    private final class FluidInput implements IFluidHandler {
        private final boolean drainable;

        FluidInput(boolean drainable) { this.drainable = drainable; }

        @Override public int getTanks() { return 1; }
        @Override public FluidStack getFluidInTank(int t) { return tank.getFluid(); }
        @Override public int getTankCapacity(int t) { return CAPACITY; }

        /**
         * On the client this is always false, so fills there do nothing.
         */
        @Override
        public boolean isFluidValid(int t, FluidStack stack) {
            // Only the server decides which fluids are accepted.
            return level != null && !level.isClientSide && CrownService.fluidAccepted(level, stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            // Fluids not accepted by `CrownService` are refused before the tank is touched.
            if (!isFluidValid(0, resource)) return 0;
            return tank.fill(resource, action);
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            // Only the hand view can drain; the automation view returns an empty stack.
            return drainable ? tank.drain(resource, action) : FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return drainable ? tank.drain(maxDrain, action) : FluidStack.EMPTY;
        }
    }

    // ---- persistence ----
    //
    // Items, the tank and the forge state are saved; the crown itself is re-validated after loading.

    @Override
    public void onLoad() {
        super.onLoad();
        // The anvil registers its position with `CrownService` on server load and unregisters on
        // removal or chunk unload.
        if (level instanceof ServerLevel sl) CrownService.track(sl, worldPosition);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level instanceof ServerLevel sl) CrownService.untrack(sl, worldPosition);
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        if (level instanceof ServerLevel sl) CrownService.untrack(sl, worldPosition);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("items", items.serializeNBT(registries));
        tag.put("tank", tank.writeToNBT(registries, new CompoundTag()));
        // Forge fields are written only while a recipe is in progress, and their absence loads
        // back as `IDLE`.
        if (forge.recipe() != null) {
            tag.putString("recipe", forge.recipe());
            tag.putInt("chordIn", forge.lensesIn());
            tag.putDouble("progress", forge.progress());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("items")) items.deserializeNBT(registries, tag.getCompound("items"));
        tank.readFromNBT(registries, tag.getCompound("tank"));
        forge = tag.contains("recipe")
                ? new CrownRules.Forge(tag.getString("recipe"), tag.getInt("chordIn"), tag.getDouble("progress"))
                : CrownRules.Forge.IDLE;
        // After loading, `pending` is rematched on the next server tick, since it is not saved.
        recipeDirty = true;
        // The view is only present in update tags sent to clients.
        if (tag.contains("view")) {
            CompoundTag v = tag.getCompound("view");
            int r = v.getInt("reason");
            // Out-of-range ordinals fall back to `UNFORMED` instead of throwing.
            reason = r >= 0 && r < CrownRules.Reason.values().length ? CrownRules.Reason.values()[r] : CrownRules.Reason.UNFORMED;
            reasonLens = v.getInt("lens");
            swingOutState = v.getBoolean("swingOut");
            percent = v.getInt("percent");
            lensesIn = v.getInt("in");
            chord = v.getString("chord");
            recipeMask = v.getInt("mask");
            missing = v.getInt("missing");
            pendingResult = v.contains("result") ? ItemStack.parseOptional(registries, v.getCompound("result")) : ItemStack.EMPTY;
            List<BlockPos> m = new ArrayList<>();
            for (long l : v.getLongArray("mounts")) m.add(BlockPos.of(l));
            mounts = List.copyOf(m);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag is the full save plus the view compound, so clients receive items, tank,
        // forge state and the view together.
        CompoundTag tag = saveWithoutMetadata(registries);
        CompoundTag v = new CompoundTag();
        v.putInt("reason", reason.ordinal());
        v.putInt("lens", reasonLens);
        v.putBoolean("swingOut", swingOutState);
        v.putInt("percent", percent);
        v.putInt("in", lensesIn);
        v.putString("chord", chord);
        v.putInt("mask", recipeMask);
        v.putInt("missing", missing);
        if (!pendingResult.isEmpty()) v.put("result", pendingResult.save(registries));
        // Mount positions travel as packed longs, which `loadAdditional` unpacks with
        // `BlockPos.of`.
        v.put("mounts", new LongArrayTag(mounts.stream().mapToLong(BlockPos::asLong).toArray()));
        tag.put("view", v);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
