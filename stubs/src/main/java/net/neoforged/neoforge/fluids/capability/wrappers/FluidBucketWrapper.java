// Stand-in for NeoForge's FluidBucketWrapper: the fluid handler of a bucket item.
package net.neoforged.neoforge.fluids.capability.wrappers;

import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

/** A bucket holds exactly one bucket (1000 mB) of its fluid or nothing; filling and draining swap the item. */
public class FluidBucketWrapper implements IFluidHandlerItem {
    protected ItemStack container;

    public FluidBucketWrapper(ItemStack container) {
        this.container = container;
    }

    @Override
    public ItemStack getContainer() {
        return container;
    }

    /** The fluid in the bucket. */
    public FluidStack getFluid() {
        // A milk bucket is not a BucketItem, so it reads as empty in this stub; NeoForge's wrapper
        // reports its milk fluid when that fluid is enabled.
        Item item = container.getItem();
        if (item instanceof BucketItem bucket && bucket.content != Fluids.EMPTY) {
            return new FluidStack(bucket.content, FluidType.BUCKET_VOLUME);
        }
        return FluidStack.EMPTY;
    }

    protected void setFluid(FluidStack stack) {
        if (stack.isEmpty()) {
            container = new ItemStack(Items.BUCKET);
        } else {
            container = new ItemStack(stack.getFluid().getBucket());
        }
    }

    @Override
    public int getTanks() {
        return 1;
    }

    @Override
    public FluidStack getFluidInTank(int tank) {
        return getFluid();
    }

    @Override
    public int getTankCapacity(int tank) {
        return FluidType.BUCKET_VOLUME;
    }

    @Override
    public boolean isFluidValid(int tank, FluidStack stack) {
        return true;
    }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        // This stub fills only the plain empty bucket item, whereas NeoForge turns away only milk
        // buckets and containers that already hold fluid.
        if (container.getCount() != 1 || resource.getAmount() < FluidType.BUCKET_VOLUME
                || container.getItem() != Items.BUCKET || !getFluid().isEmpty()
                || resource.getFluid().getBucket() == Items.AIR) {
            return 0;
        }
        if (action.execute()) {
            setFluid(resource);
        }
        return FluidType.BUCKET_VOLUME;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        if (container.getCount() != 1 || resource.getAmount() < FluidType.BUCKET_VOLUME) {
            return FluidStack.EMPTY;
        }
        FluidStack held = getFluid();
        if (!held.isEmpty() && FluidStack.isSameFluidSameComponents(held, resource)) {
            if (action.execute()) {
                setFluid(FluidStack.EMPTY);
            }
            return held;
        }
        return FluidStack.EMPTY;
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        if (container.getCount() != 1 || maxDrain < FluidType.BUCKET_VOLUME) {
            return FluidStack.EMPTY;
        }
        FluidStack held = getFluid();
        if (!held.isEmpty()) {
            if (action.execute()) {
                setFluid(FluidStack.EMPTY);
            }
            return held;
        }
        return FluidStack.EMPTY;
    }
}
