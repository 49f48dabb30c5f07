// Stand-in for NeoForge's SimpleFluidContent: an immutable fluid stack for data components.
package net.neoforged.neoforge.fluids;

import com.mojang.serialization.Codec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** A fluid stack that cannot change, so it can be a component value. */
public final class SimpleFluidContent {
    public static final SimpleFluidContent EMPTY = new SimpleFluidContent(FluidStack.EMPTY);
    public static final Codec<SimpleFluidContent> CODEC =
            FluidStack.OPTIONAL_CODEC.xmap(SimpleFluidContent::copyOf, SimpleFluidContent::copy);
    public static final StreamCodec<RegistryFriendlyByteBuf, SimpleFluidContent> STREAM_CODEC =
            FluidStack.OPTIONAL_STREAM_CODEC.map(SimpleFluidContent::copyOf, SimpleFluidContent::copy);

    private final FluidStack fluidStack;

    private SimpleFluidContent(FluidStack fluidStack) {
        this.fluidStack = fluidStack;
    }

    /** A content holding a copy of the stack. */
    public static SimpleFluidContent copyOf(FluidStack stack) {
        return stack.isEmpty() ? EMPTY : new SimpleFluidContent(stack.copy());
    }

    /** A fresh copy of the stack held. */
    public FluidStack copy() {
        return fluidStack.copy();
    }

    public boolean isEmpty() {
        return fluidStack.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SimpleFluidContent c && FluidStack.matches(fluidStack, c.fluidStack);
    }

    @Override
    public int hashCode() {
        return fluidStack.hashCode();
    }

    @Override
    public String toString() {
        return "SimpleFluidContent[" + fluidStack + "]";
    }
}
