// Stand-in for EMI's ItemEmiStack.
package dev.emi.emi.api.stack;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** An item stack. */
public class ItemEmiStack extends EmiStack {
    private final ItemStack stack;

    public ItemEmiStack(ItemStack stack) {
        this.stack = stack.copy();
        this.amount = stack.getCount();
    }

    @Override
    public Object getKey() {
        return stack.getItem();
    }

    @Override
    public ResourceLocation getId() {
        return BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    @Override
    public DataComponentPatch getComponentChanges() {
        return stack.getComponentsPatch();
    }

    /** The item stack. */
    public ItemStack getItemStack() {
        // The count of the stack returned is the one given at construction, not the current
        // amount, whereas EMI builds the returned stack with the stack's amount.
        return stack.copy();
    }

    @Override
    public EmiStack copy() {
        ItemEmiStack c = new ItemEmiStack(stack);
        c.amount = amount;
        return c;
    }
}
