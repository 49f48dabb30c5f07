package dev.vellelio.core.ark;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * The plinth's item input for pipes: one slot that is always empty; what is inserted is offered to
 * the island ({@link ArkService#offer}), and only the part it takes goes in.
 */
public final class ArkPlinthInput implements IItemHandler {
    private final ServerLevel level;
    private final BlockPos pos;

    private ArkPlinthInput(ServerLevel level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    /** The input of the plinth at pos; null on the client. */
    public static IItemHandler at(Level level, BlockPos pos) {
        return level instanceof ServerLevel server ? new ArkPlinthInput(server, pos.immutable()) : null;
    }

    @Override
    public int getSlots() {
        return 1;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return ItemStack.EMPTY;
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        int taken = ArkService.offer(level, pos, stack, simulate, null);
        return taken <= 0 ? stack : stack.copyWithCount(stack.getCount() - taken);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        return ItemStack.EMPTY;
    }

    @Override
    public int getSlotLimit(int slot) {
        return 64;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return true;
    }
}
