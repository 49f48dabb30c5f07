// Stand-in for NeoForge's FluidStack: an amount (mB) of a fluid. The stand-in carries no data components.
package net.neoforged.neoforge.fluids;

import java.util.Objects;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** A fluid and an amount in millibuckets; the empty fluid or an amount of 0 or less is empty. */
public final class FluidStack {
    /** The empty stack. */
    public static final FluidStack EMPTY = new FluidStack(Fluids.EMPTY, 0);

    /** A non-empty stack: {"id": fluid, "amount": mB}. */
    public static final Codec<FluidStack> CODEC = RecordCodecBuilder.<FluidStack>create(i -> i.group(
            BuiltInRegistries.FLUID.byNameCodec().fieldOf("id").forGetter(FluidStack::getFluid),
            Codec.intRange(1, Integer.MAX_VALUE).fieldOf("amount").forGetter(FluidStack::getAmount)
    ).apply(i, (Fluid f, Integer n) -> new FluidStack(f, n)))
            .validate(s -> s.isEmpty() ? DataResult.error(() -> "Fluid must not be minecraft:empty") : DataResult.success(s));

    /** Like {@link #CODEC}, but an empty map reads as (and EMPTY writes as) an empty stack. */
    public static final Codec<FluidStack> OPTIONAL_CODEC = Codec.of(
            new com.mojang.serialization.Encoder<>() {
                @Override
                public <T> DataResult<T> encode(FluidStack input, com.mojang.serialization.DynamicOps<T> ops, T prefix) {
                    return input.isEmpty() ? DataResult.success(ops.emptyMap()) : CODEC.encode(input, ops, prefix);
                }
            },
            new com.mojang.serialization.Decoder<>() {
                @Override
                public <T> DataResult<com.mojang.datafixers.util.Pair<FluidStack, T>> decode(com.mojang.serialization.DynamicOps<T> ops, T input) {
                    Optional<com.mojang.serialization.MapLike<T>> map = ops.getMap(input).result();
                    if (map.isPresent() && map.get().entries().findAny().isEmpty()) {
                        return DataResult.success(com.mojang.datafixers.util.Pair.of(EMPTY, input));
                    }
                    return CODEC.decode(ops, input);
                }
            });

    /** An optional stack over the network: amount (0 for empty), then the fluid's id. */
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                if (stack.isEmpty()) {
                    buf.writeVarInt(0);
                } else {
                    buf.writeVarInt(stack.getAmount());
                    ResourceLocation.STREAM_CODEC.encode(buf, BuiltInRegistries.FLUID.getKey(stack.getFluid()));
                }
            },
            buf -> {
                int amount = buf.readVarInt();
                if (amount <= 0) {
                    return EMPTY;
                }
                return new FluidStack(BuiltInRegistries.FLUID.get(ResourceLocation.STREAM_CODEC.decode(buf)), amount);
            });

    /** A non-empty stack over the network. */
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidStack> STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                if (stack.isEmpty()) {
                    throw new IllegalStateException("Empty FluidStack not allowed");
                }
                OPTIONAL_STREAM_CODEC.encode(buf, stack);
            },
            OPTIONAL_STREAM_CODEC::decode);

    private final Fluid fluid;
    private int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid == null ? Fluids.EMPTY : fluid;
        this.amount = amount;
    }

    public FluidStack(Holder<Fluid> fluid, int amount) {
        this(fluid.value(), amount);
    }

    /** The fluid; the empty fluid when this stack is empty. */
    public Fluid getFluid() {
        return isEmpty() ? Fluids.EMPTY : fluid;
    }

    public Holder<Fluid> getFluidHolder() {
        return BuiltInRegistries.FLUID.wrapAsHolder(getFluid());
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void grow(int n) {
        amount += n;
    }

    public void shrink(int n) {
        amount -= n;
    }

    public boolean isEmpty() {
        return this == EMPTY || fluid == Fluids.EMPTY || amount <= 0;
    }

    public FluidStack copy() {
        return isEmpty() ? EMPTY : new FluidStack(fluid, amount);
    }

    public FluidStack copyWithAmount(int amount) {
        return isEmpty() ? EMPTY : new FluidStack(fluid, amount);
    }

    /** Splits off up to {@code n} mB. */
    public FluidStack split(int n) {
        int taken = Math.min(n, getAmount());
        FluidStack out = copyWithAmount(taken);
        shrink(taken);
        return out;
    }

    public boolean is(Fluid other) {
        return getFluid() == other;
    }

    public boolean is(TagKey<Fluid> tag) {
        return getFluid().is(tag);
    }

    public boolean is(Holder<Fluid> holder) {
        return is(holder.value());
    }

    /** Whether both hold the same fluid. */
    public static boolean isSameFluid(FluidStack a, FluidStack b) {
        return a.getFluid() == b.getFluid();
    }

    /** Whether both hold the same fluid with the same components (there are none here). */
    public static boolean isSameFluidSameComponents(FluidStack a, FluidStack b) {
        return isSameFluid(a, b);
    }

    /** Same fluid and amount. */
    public static boolean matches(FluidStack a, FluidStack b) {
        return a.isEmpty() ? b.isEmpty() : isSameFluid(a, b) && a.getAmount() == b.getAmount();
    }

    /** The fluid's name: its fluid type's description, or the vanilla block's name. */
    public Component getHoverName() {
        Fluid f = getFluid();
        if (f instanceof BaseFlowingFluid b) {
            return b.getFluidType().getDescription();
        }
        ResourceLocation id = BuiltInRegistries.FLUID.getKey(f);
        return Component.translatable(id == null ? "block.minecraft.air" : "block." + id.getNamespace() + "." + id.getPath());
    }

    /** The stack as NBT (must not be empty). */
    public Tag save(HolderLookup.Provider provider) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty FluidStack");
        }
        return CODEC.encodeStart(NbtOps.INSTANCE, this).getOrThrow(IllegalStateException::new);
    }

    /** A stack from NBT; empty when the tag is empty or unreadable. */
    public static FluidStack parseOptional(HolderLookup.Provider provider, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : CODEC.parse(NbtOps.INSTANCE, tag).result().orElse(EMPTY);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FluidStack s && matches(this, s);
    }

    @Override
    public int hashCode() {
        return isEmpty() ? 0 : Objects.hash(fluid, amount);
    }

    @Override
    public String toString() {
        return getAmount() + " " + BuiltInRegistries.FLUID.getKey(getFluid());
    }
}
