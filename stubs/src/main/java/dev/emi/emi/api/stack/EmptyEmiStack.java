// Stand-in for EMI's EmptyEmiStack.
package dev.emi.emi.api.stack;

import net.minecraft.resources.ResourceLocation;

/** The empty stack. */
public class EmptyEmiStack extends EmiStack {
    EmptyEmiStack() {
        this.amount = 0;
    }

    @Override
    public Object getKey() {
        return this;
    }

    @Override
    public ResourceLocation getId() {
        return ResourceLocation.fromNamespaceAndPath("emi", "empty");
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public EmiStack copy() {
        return this;
    }

    @Override
    public EmiStack copyWithAmount(long amount) {
        return this;
    }
}
