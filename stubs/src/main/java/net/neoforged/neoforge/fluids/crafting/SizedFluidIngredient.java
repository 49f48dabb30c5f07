// Stand-in for NeoForge's SizedFluidIngredient: a fluid ingredient with an amount.
package net.neoforged.neoforge.fluids.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;

/** A fluid ingredient and the mB it calls for. */
public final class SizedFluidIngredient {
    /** The ingredient's fields and "amount" (default 1000) in one object. */
    public static final Codec<SizedFluidIngredient> FLAT_CODEC = RecordCodecBuilder.create(i -> i.group(
            FluidIngredient.MAP_CODEC_NONEMPTY.forGetter(SizedFluidIngredient::ingredient),
            Codec.intRange(1, Integer.MAX_VALUE).optionalFieldOf("amount", FluidType.BUCKET_VOLUME).forGetter(SizedFluidIngredient::amount)
    ).apply(i, SizedFluidIngredient::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, SizedFluidIngredient> STREAM_CODEC = StreamCodec.composite(
            FluidIngredient.STREAM_CODEC, SizedFluidIngredient::ingredient,
            ByteBufCodecs.VAR_INT, SizedFluidIngredient::amount,
            SizedFluidIngredient::new);

    private final FluidIngredient ingredient;
    private final int amount;

    public SizedFluidIngredient(FluidIngredient ingredient, int amount) {
        if (amount <= 0) {
            throw new IllegalArgumentException("Size must be positive");
        }
        this.ingredient = ingredient;
        this.amount = amount;
    }

    public FluidIngredient ingredient() {
        return ingredient;
    }

    public int amount() {
        return amount;
    }

    /** Whether the stack is of a matching fluid and holds at least the amount. */
    public boolean test(FluidStack stack) {
        return ingredient.test(stack) && stack.getAmount() >= amount;
    }

    /** The matching fluids, each with the amount. */
    public FluidStack[] getFluids() {
        FluidStack[] stacks = ingredient.getStacks();
        for (int i = 0; i < stacks.length; i++) {
            stacks[i] = stacks[i].copyWithAmount(amount);
        }
        return stacks;
    }

    @Override
    public String toString() {
        return amount + "x " + ingredient.fluids();
    }
}
