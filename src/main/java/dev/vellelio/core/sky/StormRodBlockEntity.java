/*
 * Keeps one 32-slot buffer, with input slots first and output slots after them. The menu sees the
 * whole buffer, and automation sees two restricted views of it. Every ROLL_TICKS ticks, serverTick
 * works out a Reason from sky, weather and slot contents, and sends it to clients only when it
 * changes. On STORM, with the server config switch on, a StormRules roll may call strike, which
 * moves sand out of the inputs and puts the result item into the outputs. What counts as input and
 * what is produced are read from SkyHarvestDataLoader.current() on each call. The reason and
 * strike count are saved with the items, but only the reason goes into the client update tag.
 */
package dev.vellelio.core.sky;

import dev.vellelio.core.config.ServerConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The storm rod: sand goes into the input slots; while the rod is open to the sky
 * during rain, it rolls once a second for a (visual-only) lightning strike that
 * fuses sand into the result item in the output slots.
 */
public final class StormRodBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Inputs take buffer indices 0 to 15 and outputs take 16 to 31; every slot loop and the Part
     * offset depend on this layout.
     */
    public static final int INPUTS = 16;
    public static final int OUTPUTS = 16;

    /** Why the rod is or isn't striking; synced to the client. */
    public enum Reason {
        /**
         * The ordinal is what gets saved and synced, so reordering these constants changes the
         * meaning of stored values.
         */
        STORM, WAITING, NO_SKY, NO_SAND, FULL;

        static Reason byOrdinal(int i) {
            // An out-of-range ordinal, such as 7 or -1, becomes WAITING instead of throwing.
            return (i >= 0 && i < values().length) ? values()[i] : WAITING;
        }
    }

    private final ItemStackHandler items = new ItemStackHandler(INPUTS + OUTPUTS) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Output slots accept any item at this level; the output Part itself refuses inserts,
            // so only the menu and strike fill them.
            return slot >= INPUTS || isInput(stack);
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Marks the block entity dirty so slot changes are saved.
            setChanged();
        }
    };
    private final IItemHandler inputHandler = new Part(true);
    private final IItemHandler outputHandler = new Part(false);

    /**
     * Stays WAITING until the first roll computes a real reason.
     */
    private Reason reason = Reason.WAITING;
    private long strikes;

    public StormRodBlockEntity(BlockPos pos, BlockState state) {
        super(HarvestRegistry.STORM_ROD_BE.get(), pos, state);
    }

    /** Accepts either an item id or a "#tag" as configured in the storm data. */
    public static boolean isInput(ItemStack stack) {
        if (stack.isEmpty()) return false;
        String in = SkyHarvestDataLoader.current().storm().input();
        // A leading '#' selects tag matching, and substring(1) strips it before parsing.
        if (in.startsWith("#")) {
            ResourceLocation id = ResourceLocation.tryParse(in.substring(1));
            // An unparseable id yields false, so a malformed setting makes no stack valid input.
            return id != null && stack.is(TagKey.create(Registries.ITEM, id));
        }
        ResourceLocation id = ResourceLocation.tryParse(in);
        return id != null && BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(id);
    }

    public static Item result() {
        ResourceLocation id = ResourceLocation.tryParse(SkyHarvestDataLoader.current().storm().result());
        // An unknown id resolves to air in the defaulted item registry, so both bad and unknown
        // ids fall back to the storm glass item.
        Item i = id == null ? Items.AIR : BuiltInRegistries.ITEM.get(id);
        return i == Items.AIR ? HarvestRegistry.STORM_GLASS_ITEM.get() : i;
    }

    public IItemHandler inputHandler() { return inputHandler; }
    public IItemHandler outputHandler() { return outputHandler; }
    public ItemStackHandler items() { return items; }
    public Reason reason() { return reason; }
    public long strikes() { return strikes; }

    /** The block directly above the rod. */
    public BlockPos tip() {
        return worldPosition.above();
    }

    public boolean skyOpen(ServerLevel level) {
        // Checks the block above the tip, which is two blocks above the rod.
        return level.canSeeSky(tip().above());
    }

    public int sand() {
        int n = 0;
        // Counts every item in the input slots, whatever it is.
        for (int i = 0; i < INPUTS; i++) n += items.getStackInSlot(i).getCount();
        return n;
    }

    /** Free room for the result item across the output slots (empty slot = one full stack). */
    public int outputRoom() {
        // A one-item probe gives the result's max stack size. For example, with a stack size of
        // 64, one empty slot plus one slot holding 60 of the result give 64 + 4 = 68; a slot
        // holding another item adds nothing.
        ItemStack probe = new ItemStack(result());
        int room = 0;
        for (int i = INPUTS; i < INPUTS + OUTPUTS; i++) {
            ItemStack s = items.getStackInSlot(i);
            if (s.isEmpty()) room += probe.getMaxStackSize();
            else if (ItemStack.isSameItemSameComponents(s, probe)) room += s.getMaxStackSize() - s.getCount();
        }
        return room;
    }

    // ---- server tick ----

    void serverTick(ServerLevel level) {
        // Adding the packed position spreads rods across different ticks, and floorMod keeps
        // negative sums in 0..19. For example, at game time 100 with asLong ≡ 5 (mod 20), the sum
        // gives 5, so the rod skips this tick.
        if (Math.floorMod(level.getGameTime() + worldPosition.asLong(), StormRules.ROLL_TICKS) != 0) return;
        boolean sky = skyOpen(level);
        boolean raining = StormWeather.raining(level);
        Reason r = reasonNow(raining, sky);
        // The reason is updated before the config check, so clients see the status even when
        // harvesting is disabled.
        setReason(level, r);
        if (r == Reason.STORM && ServerConfig.skyHarvestEnabled()
                && roll(level.getRandom(), raining, StormWeather.thundering(level), sky)) {
            strike(level);
        }
    }

    Reason reasonNow(boolean raining, boolean sky) {
        // The check order sets priority: a rod with no sky and no sand shows NO_SKY.
        if (!sky) return Reason.NO_SKY;
        if (!raining) return Reason.WAITING;
        if (sand() == 0) return Reason.NO_SAND;
        if (outputRoom() == 0) return Reason.FULL;
        return Reason.STORM;
    }

    /** One strike roll, driven by the storm data and the given random. */
    public static boolean roll(RandomSource random, boolean raining, boolean thundering, boolean skyOpen) {
        double p = StormRules.strikeChance(SkyHarvestDataLoader.current().storm(), raining, thundering, skyOpen);
        // A chance of 1.0 always hits, because nextDouble stays below 1.
        return p > 0.0 && random.nextDouble() < p;
    }

    /** The strike: a visual-only bolt plus the fusion of sand into the result item.
     *  Returns the amount fused; anything that doesn't fit the output slots is dropped. */
    public int strike(ServerLevel level) {
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        // If the bolt can't be created, the fusion below still happens.
        if (bolt != null) {
            bolt.moveTo(tip().getX() + 0.5, tip().getY() + 1.0, tip().getZ() + 0.5);
            // A visual-only bolt shows the flash without setting fires or hurting entities.
            bolt.setVisualOnly(true);
            level.addFreshEntity(bolt);
        }
        // Counted on every strike, even one that fuses nothing.
        strikes++;

        // For example, sandPerStrike 8 with 5 sand and 68 room fuses 5.
        int n = StormRules.fused(SkyHarvestDataLoader.current().storm(), sand(), outputRoom());
        int left = n;
        // Drains the lowest input slots first; each extract returns at most what the slot holds.
        for (int i = 0; i < INPUTS && left > 0; i++) left -= items.extractItem(i, left, false).getCount();
        // Ends up below n only if extraction returned less than was asked for.
        int fused = n - left;
        // A count of 0 makes an empty stack, so the insert loop and the drop are both skipped.
        ItemStack out = new ItemStack(result(), fused);
        for (int i = INPUTS; i < INPUTS + OUTPUTS && !out.isEmpty(); i++) {
            // insertItem returns the remainder that didn't fit, which the next slot then tries.
            out = items.insertItem(i, out, false);
        }
        if (!out.isEmpty()) {
            Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 1,
                    worldPosition.getZ() + 0.5, out);
        }
        setChanged();
        // Recomputed right away, so an emptied input shows NO_SAND now instead of a second later.
        setReason(level, reasonNow(StormWeather.raining(level), skyOpen(level)));
        return fused;
    }

    private void setReason(ServerLevel level, Reason r) {
        // Unchanged reasons return early, which avoids a block update every roll.
        if (r == this.reason) return;
        this.reason = r;
        setChanged();
        // The client update is built from getUpdateTag, which carries the reason.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    void dropContents() {
        // Without a level there is nowhere to drop the items, so the contents are left as they
        // are.
        if (level == null) return;
        for (int i = 0; i < items.getSlots(); i++) {
            ItemStack s = items.getStackInSlot(i);
            if (!s.isEmpty()) {
                Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                        worldPosition.getZ() + 0.5, s.copy());
            }
            // Each slot is emptied after its copy is dropped, leaving the buffer empty.
            items.setStackInSlot(i, ItemStack.EMPTY);
        }
    }

    // ---- menu ----

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.vellelio.storm_rod");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        // The menu gets the full buffer, so it can reach both halves, unlike the capability views.
        return new StormRodMenu(id, inv, items, ContainerLevelAccess.create(player.level(), worldPosition));
    }

    // ---- nbt / sync ----

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("items", items.serializeNBT(registries));
        tag.putInt("reason", reason.ordinal());
        tag.putLong("strikes", strikes);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Without an "items" key the buffer keeps its current contents.
        if (tag.contains("items")) items.deserializeNBT(registries, tag.getCompound("items"));
        // A tag with no "reason" reads 0, which is STORM.
        reason = Reason.byOrdinal(tag.getInt("reason"));
        strikes = tag.getLong("strikes");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag t = super.getUpdateTag(registries);
        // Only the reason is added for the client; items and strike count are not.
        t.putInt("reason", reason.ordinal());
        return t;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the tag from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    // ---- the two capability faces ----

    /** Half a handler over one side of the shared buffer: the input face only accepts
     *  valid input and yields nothing; the output face accepts nothing and yields output. */
    private final class Part implements IItemHandler {
        /**
         * Chooses which half of the buffer this view covers and which operations it allows.
         */
        private final boolean input;

        Part(boolean input) {
            this.input = input;
        }

        private int base() {
            // This offset maps view slot numbers to buffer indices.
            return input ? 0 : INPUTS;
        }

        @Override
        public int getSlots() {
            return input ? INPUTS : OUTPUTS;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return items.getStackInSlot(base() + slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // The input view's base is 0, so its slot number is used directly as the buffer index.
            return input && isInput(stack) ? items.insertItem(slot, stack, simulate) : stack;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // The output view adds the INPUTS offset itself, so view slot 0 is buffer slot 16.
            return input ? ItemStack.EMPTY : items.extractItem(INPUTS + slot, amount, simulate);
        }

        @Override
        public int getSlotLimit(int slot) {
            return items.getSlotLimit(base() + slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // The output view reports every stack as invalid.
            return input && isInput(stack);
        }
    }
}
