package dev.vellelio.core.proof;

import dev.vellelio.core.shrine.ShrineProof;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the machine's owner, the lifetime tally, and the look-at
 * requirement broadcast. The automation input is one {@link IItemHandler}, and counts go
 * through {@link TallyService}; only as much as the owner's current Age has room for is taken.
 */
public class TallyChuteBlockEntity extends BlockEntity {

    /** Minimum ticks between client sync broadcasts while counts keep coming. */
    private static final int SYNC_TICKS = 10;
    /** How often the look-at requirement is re-read from the owner's current Age shrine. */
    private static final int WANT_TICKS = 40;

    private final Inlet inlet = new Inlet();

    @Nullable
    private UUID owner;
    private long passed;
    private String lastItem = "";
    private long lastTeamCount;
    /** Look-at glue: how many of what the owner's current Age is still asking for off this chute. */
    private long want;
    private String wantItem = "";

    /** Sync throttling state, not saved. */
    private boolean syncPending;
    private long lastSync;

    public TallyChuteBlockEntity(BlockPos pos, BlockState state) {
        super(ProofRegistry.TALLY_CHUTE_BE.get(), pos, state);
    }

    /** What automation sees and the only way items enter: a pipe inserts, the count stamps. */
    public IItemHandler inlet() {
        return inlet;
    }

    public @Nullable UUID owner() {
        return owner;
    }

    public long passed() {
        return passed;
    }

    public String lastItem() {
        return lastItem;
    }

    public long lastTeamCount() {
        return lastTeamCount;
    }

    public long want() {
        return want;
    }

    public String wantItem() {
        return wantItem;
    }

    /** Re-read what the owner's Age is (still) asking for off this chute. */
    private void lookAtProof(ServerLevel sl) {
        // Stays 0 and "" when there is no owner, no current progress, or the requirement is
        // already met, so a chute with nothing asked of it shows zero.
        long w = 0;
        String item = "";
        if (owner != null) {
            Optional<ShrineProof.Progress> p = ShrineProof.current(sl.getServer(), owner);
            if (p.isPresent() && !p.get().met()) {
                // What is still missing, e.g. a requirement of 64 with 40 already had leaves 24.
                w = p.get().req().count() - p.get().have();
                item = BuiltInRegistries.ITEM.getKey(p.get().shown()).toString();
            }
        }
        // Sync is flagged only on a change, so the periodic re-read does not broadcast every
        // WANT_TICKS.
        if (w != want || !item.equals(wantItem)) {
            want = w;
            wantItem = item;
            syncPending = true;
        }
    }

    public void setOwner(UUID owner) {
        this.owner = owner;
        setChanged();
        sync();
    }

    /** How much of this stack the owner's current Age would take. */
    int room(ItemStack stack) {
        // Zero on the client, with no owner or for an empty stack, so nothing is taken and the
        // inlet hands the stack back whole.
        if (stack.isEmpty() || owner == null || !(level instanceof ServerLevel sl)) {
            return 0;
        }
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        // Capped by the stack count, which keeps the cast within int range: room of 500 on a stack
        // of 16 gives 16.
        return (int) Math.min(stack.getCount(), ShrineProof.room(sl.getServer(), owner, id));
    }

    /** Eat from the stack up to the current Age's room. Returns the consumed count. */
    public int take(ItemStack stack) {
        int n = room(stack);
        if (n <= 0) {
            return 0;
        }
        // Must run before shrink: once the stack is shrunk to empty, getItem reads as air and that
        // id would be recorded.
        counted(stack, n);
        stack.shrink(n);
        return n;
    }

    private void counted(ItemStack stack, int n) {
        passed += n;
        lastItem = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        if (owner != null && level instanceof ServerLevel sl) {
            // The team's lifetime total of this item across every catch point, not just this
            // chute.
            lastTeamCount = TallyService.count(sl.getServer(), owner, lastItem, n);
            lookAtProof(sl); // refresh the requirement right away
        }
        setChanged();
        // Only flags the sync; serverTick sends at most one update per SYNC_TICKS however many
        // counts arrive.
        syncPending = true;
    }

    static void serverTick(Level level, BlockPos pos, BlockState state, TallyChuteBlockEntity be) {
        // The position offset spreads chutes over different ticks; each one still re-reads every
        // WANT_TICKS.
        if (level instanceof ServerLevel sl && (level.getGameTime() + pos.asLong()) % WANT_TICKS == 0) {
            be.lookAtProof(sl);
        }
        // lastSync is not saved and starts at 0, so the first pending sync after a load goes out
        // at once.
        if (be.syncPending && level.getGameTime() - be.lastSync >= SYNC_TICKS) {
            be.sync();
        }
    }

    private void sync() {
        // Cleared even on the client, so the flag cannot stay set there.
        syncPending = false;
        if (level == null || level.isClientSide) {
            return;
        }
        lastSync = level.getGameTime();
        // Same state given as old and new; only clients are notified, and they receive
        // getUpdatePacket.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    // ---- Persistence ----

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing owner reads as null, and the chute then takes nothing until setOwner.
        owner = tag.hasUUID("owner") ? tag.getUUID("owner") : null;
        passed = tag.getLong("passed");
        lastItem = tag.getString("last_item");
        lastTeamCount = tag.getLong("last_team_count");
        want = tag.getLong("want");
        wantItem = tag.getString("want_item");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (owner != null) {
            tag.putUUID("owner", owner);
        }
        tag.putLong("passed", passed);
        tag.putString("last_item", lastItem);
        tag.putLong("last_team_count", lastTeamCount);
        tag.putLong("want", want);
        tag.putString("want_item", wantItem);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // The client gets the full saved state, including want and wantItem for the look-at
        // display.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /** Insert-only handler: a single slot that always reads empty. Nothing can be extracted. */
    private final class Inlet implements IItemHandler {
        @Override
        public int getSlots() {
            return 1;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            // Always empty, so extractors find nothing and the slot never looks full.
            return ItemStack.EMPTY;
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Simulated and real inserts get the same room, so simulate predicts exactly what a
            // real insert takes.
            int n = room(stack);
            if (n <= 0) {
                return stack;
            }
            if (!simulate) {
                counted(stack, n);
            }
            // The remainder is a new stack; the caller's stack is never shrunk here.
            return n >= stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - n);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            // Only reported; what is actually accepted is decided by room.
            return 64;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return room(stack) > 0;
        }
    }
}
