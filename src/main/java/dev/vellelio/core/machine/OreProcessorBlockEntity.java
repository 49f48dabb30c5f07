/*
 * Runs one ore processor on the server. It holds an input slot and four output slots, a main fluid
 * tank, a lubricant tank, a single stored chemical and an energy buffer. Each serverTick looks the
 * recipe up again when needed, packs readiness into a ProcessorRules.View, and applies the Step
 * that ProcessorRules.tick returns: drain lubricant, spend energy, advance state, and complete the
 * craft. The inner Items, Fluids and Energy classes are the outside faces: insert only into slot
 * 0, extract only from outputs, fill tanks only, receive energy only. A cached view (reason,
 * percent, lubricated, pendingResult) goes to clients in the update tag, and a packet is sent only
 * on a meaningful change.
 */
package dev.vellelio.core.machine;

import dev.vellelio.core.config.ServerConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The Ore Processor's block entity. Each tick is worked out in {@link ProcessorRules}:
 * draw energy, speed up with an optional lubricant, advance, and finish by
 * moving the result into the output slots.
 *
 * <p>Items, fluids and energy are kept privately and exposed through restricted
 * handlers: the input slot only accepts recipe inputs, and only outputs can be extracted.
 */
public final class OreProcessorBlockEntity extends BlockEntity {
  public static final int OUTPUTS = 4;
  public static final long CHEMICAL_CAPACITY = 16_000L;
  public static final int FLUID_CAPACITY = 16_000;
  public static final int LUBRICANT_CAPACITY = 8_000;

  // Synced at ~5% steps so the HUD stays quantised and bandwidth stays sane.
  private static final int PCT_STEP = 5;

  /**
   * Slot 0 is the input and slots 1..OUTPUTS hold results. A change to slot 0 forces the recipe
   * lookup on the next tick.
   */
  private final ItemStackHandler items = new ItemStackHandler(1 + OUTPUTS) {
    @Override
    protected void onContentsChanged(int slot) {
      changed(slot == 0);
    }
  };
  /**
   * Any change here only flags a sync; the recipe binding depends on the input slot alone.
   */
  private final FluidTank fluid = new FluidTank(FLUID_CAPACITY) {
    @Override
    protected void onContentsChanged() {
      changed(false);
    }
  };
  private final FluidTank lubricant = new FluidTank(LUBRICANT_CAPACITY) {
    @Override
    protected void onContentsChanged() {
      changed(false);
    }
  };
  /**
   * Null whenever nothing is stored. While chemicalAmount is positive, insertChemical refuses any
   * other id.
   */
  private @Nullable ResourceLocation chemical;
  private long chemicalAmount;
  private int energy;

  private final IItemHandler itemHandler = new Items();
  private final IFluidHandler fluidHandler = new Fluids();
  private final IEnergyStorage energyHandler = new Energy();

  // Server-side machine state (re-resolved from the recipe input).
  private ProcessorRules.State state = ProcessorRules.State.IDLE;
  /**
   * The recipe bound to the current input, or null when none matches.
   */
  private @Nullable RecipeHolder<OreProcessingRecipe> recipe;
  /**
   * Starts true so the first server tick resolves a recipe before doing any work.
   */
  private boolean recipeDirty = true;
  private int recipeGeneration = -1;

  // Synced view (what the HUD shows).
  private ProcessorRules.Reason reason = ProcessorRules.Reason.IDLE;
  private int percent;
  private boolean lubricated;
  private ItemStack pendingResult = ItemStack.EMPTY;

  // Sync gating: mark a packet on meaningful change only.
  private int syncedEnergy;
  private boolean dirtySync;

  public OreProcessorBlockEntity(BlockPos pos, BlockState state) {
    super(MachineRegistry.ORE_PROCESSOR_BE.get(), pos, state);
  }

  // --- Capability accessors ---

  public IItemHandler itemHandler() { return itemHandler; }

  public IFluidHandler fluidHandler() { return fluidHandler; }

  public IEnergyStorage energyHandler() { return energyHandler; }

  // --- Client-readable state ---

  public ItemStack stack(int slot) {
    return items.getStackInSlot(slot);
  }

  public FluidStack fluid() {
    return fluid.getFluid();
  }

  public FluidStack lubricant() {
    return lubricant.getFluid();
  }

  public @Nullable ResourceLocation chemical() {
    return chemical;
  }

  public long chemicalAmount() {
    return chemicalAmount;
  }

  public int energy() { return energy; }

  public int energyCapacity() { return capacity(); }

  public ProcessorRules.Reason reason() { return reason; }

  public int percent() { return percent; }

  public boolean lubricated() { return lubricated; }

  public ItemStack pendingResult() { return pendingResult; }

  public @Nullable RecipeHolder<OreProcessingRecipe> recipe() { return recipe; }

  // --- Energy capacity and chemical storage ---

  // One second of energy at the fastest (lubricated) rate.
  static int capacity() {
    // Computed in long so a large config cannot overflow, then clamped to int. For example, 100 FE
    // per tick with a speed of 1.5 (rounded up to 2) gives 100 * 2 * 20 = 4000.
    long c = (long) ServerConfig.processorFePerTick()
        * (long) Math.ceil(ServerConfig.processorLubricantSpeed()) * 20L;
    return (int) Math.min(Integer.MAX_VALUE, c);
  }

  /**
   * Accept a chemical from external storage.
   * Locks to the stored chemical while any is left; refuses anything the processor's
   * recipes don't use. Returns the amount actually taken.
   */
  public long insertChemical(ResourceLocation id, long amount, boolean simulate) {
    // No world yet, or nothing offered: nothing is taken.
    if (level == null || amount <= 0) return 0;
    // Locked: a different chemical is refused until the stored one runs out.
    if (chemical != null && chemicalAmount > 0 && !chemical.equals(id)) return 0;
    if (!ProcessorRecipes.chemicalUsed(level, id)) return 0;
    // Takes only what fits. Holding 15000 and offered 4000, it takes 1000; when full, take is 0
    // and the next check returns 0.
    long take = Math.min(amount, CHEMICAL_CAPACITY - chemicalAmount);
    if (take <= 0) return 0;
    if (!simulate) {
      chemical = id;
      chemicalAmount += take;
      changed(false);
    }
    return take;
  }

  /** Sets the stored chemical directly; a non-positive amount clears it. */
  public void setChemical(@Nullable ResourceLocation id, long amount) {
    // A positive amount stores the id as given. A zero or negative amount clears the id and stores
    // 0.
    this.chemical = amount <= 0 ? null : id;
    this.chemicalAmount = Math.max(0, amount);
    changed(false);
  }

  // --- Server tick ---

  void serverTick(ServerLevel level) {
    int gen = ProcessorRecipes.generation(level);
    // A changed generation from ProcessorRecipes forces a new lookup even when the input slot did
    // not change.
    if (recipeDirty || gen != recipeGeneration) {
      recipeDirty = false;
      recipeGeneration = gen;
      RecipeHolder<OreProcessingRecipe> next =
          ProcessorRecipes.forInput(level, items.getStackInSlot(0)).orElse(null);
      // Rebinding mid-craft (the recipe changed under us) cancels the run.
      if (next == null || (recipe != null && !next.id().equals(recipe.id()))) {
        state = ProcessorRules.State.IDLE;
      }
      recipe = next;
    }
    OreProcessingRecipe r = recipe == null ? null : recipe.value();

    ItemStack in = items.getStackInSlot(0);
    // Without a recipe every readiness flag is false and 1 stands in as the time.
    ProcessorRules.View v = new ProcessorRules.View(
        in.isEmpty(),
        r != null && in.getCount() >= r.input().count(),
        r != null && chemicalReady(r),
        r != null && fluidReady(r),
        r != null && outputFits(r.result()),
        r != null && lubricantReady(r),
        energy,
        ServerConfig.processorFePerTick(),
        ServerConfig.processorLubricantSpeed(),
        r == null ? 1 : r.time());

    ProcessorRules.Step step = ProcessorRules.tick(state, v);

    if (step.takeLubricant() && r != null) {
      // Drains the recipe's lubricant amount only on ticks where the step asks for it.
      r.lubricant().ifPresent(l -> lubricant.drain(l.amount(), IFluidHandler.FluidAction.EXECUTE));
    }
    // Energy never goes below zero. Holding 30 with a step using 50 leaves 0.
    energy -= (int) Math.min(energy, step.energyUsed());
    state = step.next();
    if (step.done() && r != null) complete(r);

    // --- Sync gating ---
    int pct = step.done() ? 0 : ProcessorRules.percent(state.progress(), r == null ? 1 : r.time());
    boolean lub = state.started() && state.lubricated();
    ItemStack result = r == null ? ItemStack.EMPTY : r.result();
    // A packet is due when the reason changes, the percent moves by at least PCT_STEP (42 to 46
    // does not, 42 to 47 does), the percent reaches or leaves 0, lubrication flips, or the shown
    // result differs.
    if (step.reason() != reason
        || Math.abs(pct - percent) >= PCT_STEP
        || (pct == 0) != (percent == 0)
        || lub != lubricated
        || !ItemStack.matches(result, pendingResult)) {
      dirtySync = true;
    } else if ((level.getGameTime() % 20L == 0L) && energy != syncedEnergy) {
      dirtySync = true;
    }
    reason = step.reason();
    percent = pct;
    lubricated = lub;
    pendingResult = result.copy();

    boolean active = reason == ProcessorRules.Reason.WORKING;
    BlockState s = getBlockState();
    // The block state is written only when ACTIVE actually differs, using flag 3 so neighbours
    // update and clients receive it.
    if (s.hasProperty(OreProcessorBlock.ACTIVE)
        && s.getValue(OreProcessorBlock.ACTIVE) != active) {
      level.setBlock(worldPosition, s.setValue(OreProcessorBlock.ACTIVE, active), 3);
    }
    if (dirtySync) {
      dirtySync = false;
      syncedEnergy = energy;
      setChanged();
      // Sends the block-entity update; the client receives getUpdateTag through getUpdatePacket.
      level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }
  }

  private boolean chemicalReady(OreProcessingRecipe r) {
    // Needs the same id and at least the recipe's per-craft amount.
    return chemical != null
        && chemical.equals(r.chemical().id())
        && chemicalAmount >= r.chemical().amount();
  }

  private boolean fluidReady(OreProcessingRecipe r) {
    // SizedFluidIngredient.test checks both the fluid and that the tank holds at least the
    // required amount.
    return r.fluid().test(fluid.getFluid());
  }

  private boolean lubricantReady(OreProcessingRecipe r) {
    return r.lubricant().map(l -> l.test(lubricant.getFluid())).orElse(false);
  }

  /**
   * Simulates placing the result across the output slots in order. An empty slot absorbs a full
   * max stack, a matching slot absorbs its free space, and any other slot is skipped. Example: a
   * result of 6 with slot 1 holding 62 of 64 leaves 4, then an empty slot 2 brings left below 0,
   * so it fits.
   */
  private boolean outputFits(ItemStack result) {
    int left = result.getCount();
    for (int i = 1; i <= OUTPUTS && left > 0; i++) {
      ItemStack o = items.getStackInSlot(i);
      if (o.isEmpty()) {
        left -= result.getMaxStackSize();
      } else if (ItemStack.isSameItemSameComponents(o, result)) {
        left -= o.getMaxStackSize() - o.getCount();
      }
    }
    return left <= 0;
  }

  private void complete(OreProcessingRecipe r) {
    // Consumes the input, chemical and fluid only at completion, not during the run.
    items.extractItem(0, r.input().count(), false);
    chemicalAmount -= r.chemical().amount();
    if (chemicalAmount <= 0) {
      chemicalAmount = 0;
      // Clears the id once the chemical is used up, which unlocks insertChemical for a different
      // chemical.
      chemical = null;
    }
    fluid.drain(r.fluid().amount(), IFluidHandler.FluidAction.EXECUTE);
    ItemStack left = r.result().copy();
    // Fills output slots in order, passing each remainder on to the next slot.
    for (int i = 1; i <= OUTPUTS && !left.isEmpty(); i++) {
      left = items.insertItem(i, left, false);
    }
    recipeDirty = true; // the input slot just changed
    changed(false);
  }

  /**
   * Flags a sync and marks the chunk for saving. Passing true also forces the recipe lookup on the
   * next tick.
   */
  private void changed(boolean input) {
    if (input) recipeDirty = true;
    dirtySync = true;
    setChanged();
  }

  // --- Helpers for the block's hand interaction ---

  public ItemStack insertFromHand(ItemStack stack) {
    // Goes through the restricted handler, so a stack no recipe accepts comes back unchanged.
    return itemHandler.insertItem(0, stack, false);
  }

  /**
   * Outputs are emptied first, in slot order, and the input only when every output is empty; at
   * most 64 items per call.
   */
  public ItemStack takeByHand() {
    for (int i = 1; i <= OUTPUTS; i++) {
      if (!items.getStackInSlot(i).isEmpty()) return items.extractItem(i, 64, false);
    }
    return items.extractItem(0, 64, false);
  }

  /**
   * Server only. Spawns copies of every non-empty slot at the block's centre.
   */
  public void dropContents() {
    if (level == null || level.isClientSide) return;
    for (int i = 0; i <= OUTPUTS; i++) {
      ItemStack s = items.getStackInSlot(i);
      if (!s.isEmpty()) {
        Containers.dropItemStack(level, worldPosition.getX() + 0.5,
            worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5, s.copy());
      }
    }
  }

  // --- Inner capability handlers ---

  private final class Items implements IItemHandler {
    @Override
    public int getSlots() {
      return 1 + OUTPUTS;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
      return items.getStackInSlot(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
      // Only slot 0 accepts items, and the client side always returns the stack unchanged.
      if (slot != 0 || stack.isEmpty()) return stack;
      if (level == null || level.isClientSide) return stack;
      // Reject items no recipe accepts.
      if (ProcessorRecipes.forInput(level, stack).isEmpty()) return stack;
      return items.insertItem(0, stack, simulate);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
      // Only output slots can be extracted; the input slot yields nothing.
      if (slot < 1 || slot > OUTPUTS) return ItemStack.EMPTY;
      return items.extractItem(slot, amount, simulate);
    }

    @Override
    public int getSlotLimit(int slot) {
      return 64;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
      return slot == 0 && level != null
          && ProcessorRecipes.forInput(level, stack).isPresent();
    }
  }

  private final class Fluids implements IFluidHandler {
    @Override
    public int getTanks() {
      return 2;
    }

    @Override
    public FluidStack getFluidInTank(int tank) {
      // Tank 0 is the main fluid; any other index reports the lubricant tank.
      return tank == 0 ? fluid.getFluid() : lubricant.getFluid();
    }

    @Override
    public int getTankCapacity(int tank) {
      return tank == 0 ? FLUID_CAPACITY : LUBRICANT_CAPACITY;
    }

    @Override
    public boolean isFluidValid(int tank, FluidStack stack) {
      if (level == null) return false;
      return tank == 0
          ? ProcessorRecipes.fluidUsed(level, stack)
          : ProcessorRecipes.lubricantUsed(level, stack);
    }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
      if (resource.isEmpty() || level == null) return 0;
      // The lubricant check comes first, so a fluid usable both ways goes only into the lubricant
      // tank.
      if (ProcessorRecipes.lubricantUsed(level, resource)) {
        return lubricant.fill(resource, action);
      }
      if (ProcessorRecipes.fluidUsed(level, resource)) {
        return fluid.fill(resource, action);
      }
      return 0;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
      return FluidStack.EMPTY; // the processor never gives fluid back
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
      return FluidStack.EMPTY;
    }
  }

  private final class Energy implements IEnergyStorage {
    @Override
    public int receiveEnergy(int toReceive, boolean simulate) {
      // Clamped at 0 so nothing is taken when room is zero or negative. With capacity 4000, 3900
      // stored and 500 offered, 100 is taken.
      int room = capacity() - energy;
      int n = Math.max(0, Math.min(room, toReceive));
      if (!simulate && n > 0) {
        energy += n;
        // Only marks the block for saving. Clients see the new energy through the 20-tick check in
        // serverTick.
        setChanged();
      }
      return n;
    }

    @Override
    public int extractEnergy(int toExtract, boolean simulate) {
      return 0; // input only: energy is never exported
    }

    @Override
    public int getEnergyStored() {
      return energy;
    }

    @Override
    public int getMaxEnergyStored() {
      return capacity();
    }

    @Override
    public boolean canExtract() {
      return false;
    }

    @Override
    public boolean canReceive() {
      return true;
    }
  }

  // --- NBT + client sync ---

  @Override
  protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    super.saveAdditional(tag, registries);
    tag.put("items", items.serializeNBT(registries));
    tag.put("fluid", fluid.writeToNBT(registries, new CompoundTag()));
    tag.put("lubricant", lubricant.writeToNBT(registries, new CompoundTag()));
    if (chemical != null) tag.putString("chemical", chemical.toString());
    tag.putLong("chemical_amount", chemicalAmount);
    tag.putInt("energy", energy);
    // Saves the run's progress so a craft resumes after reload. The recipe itself is looked up
    // again rather than stored.
    tag.putDouble("progress", state.progress());
    tag.putBoolean("started", state.started());
    tag.putBoolean("lubricated", state.lubricated());
  }

  @Override
  protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    super.loadAdditional(tag, registries);
    if (tag.contains("items")) items.deserializeNBT(registries, tag.getCompound("items"));
    fluid.readFromNBT(registries, tag.getCompound("fluid"));
    lubricant.readFromNBT(registries, tag.getCompound("lubricant"));
    // tryParse may return null for a malformed id, which leaves no chemical stored.
    chemical = tag.contains("chemical") ? ResourceLocation.tryParse(tag.getString("chemical")) : null;
    chemicalAmount = tag.getLong("chemical_amount");
    energy = tag.getInt("energy");
    state = new ProcessorRules.State(tag.getDouble("progress"),
        tag.getBoolean("started"), tag.getBoolean("lubricated"));
    // The view keys are written only by getUpdateTag, so this branch fills the client's HUD
    // fields. A plain world load has no such keys and keeps the defaults.
    if (tag.contains("view_reason")) {
      reason = ProcessorRules.Reason.byOrdinal(tag.getInt("view_reason"));
      percent = tag.getInt("view_percent");
      lubricated = tag.getBoolean("view_lubricated");
      pendingResult = ItemStack.parseOptional(registries, tag.getCompound("view_result"));
    }
    recipeDirty = true; // re-resolve the recipe binding on the server
  }

  @Override
  public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
    // The full saved state plus the four view fields; this tag is what reaches the client.
    CompoundTag tag = new CompoundTag();
    saveAdditional(tag, registries);
    tag.putInt("view_reason", reason.ordinal());
    tag.putInt("view_percent", percent);
    tag.putBoolean("view_lubricated", lubricated);
    tag.put("view_result", pendingResult.saveOptional(registries));
    return tag;
  }

  @Override
  public Packet<ClientGamePacketListener> getUpdatePacket() {
    return ClientboundBlockEntityDataPacket.create(this);
  }
}
