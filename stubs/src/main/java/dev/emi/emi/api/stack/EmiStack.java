// Stand-in for EMI's EmiStack: one item, fluid or other stack.
package dev.emi.emi.api.stack;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.material.Fluid;

/** A single stack: its key (Item, Fluid, ...), id, component changes and amount. */
public abstract class EmiStack implements EmiIngredient {
    /** The empty stack. */
    public static final EmiStack EMPTY = new EmptyEmiStack();

    protected long amount = 1;

    public static EmiStack of(ItemStack stack) {
        return stack.isEmpty() ? EMPTY : new ItemEmiStack(stack);
    }

    public static EmiStack of(ItemLike item) {
        return of(new ItemStack(item));
    }

    public static EmiStack of(ItemLike item, long amount) {
        return of(item).copyWithAmount(amount);
    }

    public static EmiStack of(Fluid fluid) {
        return of(fluid, 0);
    }

    public static EmiStack of(Fluid fluid, long amount) {
        return new FluidEmiStack(fluid, DataComponentPatch.EMPTY, amount);
    }

    /** What the stack is of: an Item, a Fluid, or another mod's key. */
    public abstract Object getKey();

    /** The key's registry id, or null. */
    @Nullable
    public abstract ResourceLocation getId();

    /** The components the stack changes from its key's defaults. */
    public DataComponentPatch getComponentChanges() {
        return DataComponentPatch.EMPTY;
    }

    /** The same stack at another amount. */
    public abstract EmiStack copy();

    public EmiStack copyWithAmount(long amount) {
        EmiStack c = copy();
        c.amount = amount;
        return c;
    }

    public boolean isEmpty() {
        return false;
    }

    @Override
    public long getAmount() {
        return amount;
    }

    public EmiStack setAmount(long amount) {
        this.amount = amount;
        return this;
    }

    @Override
    public List<EmiStack> getEmiStacks() {
        return List.of(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EmiStack s && s.getClass() == getClass() && Objects.equals(s.getKey(), getKey())
                && Objects.equals(s.getComponentChanges(), getComponentChanges());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), getKey());
    }

    @Override
    public String toString() {
        return getId() + " x" + amount;
    }
}
