// Stand-in for NeoForge's FluidIngredient: a test for fluids, by fluid ids or a fluid tag.
package net.neoforged.neoforge.fluids.crafting;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;

import org.jetbrains.annotations.Nullable;

/** Matches one fluid ({"fluid": id}) or the fluids of a tag ({"tag": id}); over the network, the list of fluids. */
public final class FluidIngredient implements Predicate<FluidStack> {
    /** The ingredient's fields, inline in a JSON object: "fluid" or "tag". */
    public static final MapCodec<FluidIngredient> MAP_CODEC_NONEMPTY = RecordCodecBuilder.<Raw>mapCodec(i -> i.group(
            ResourceLocation.CODEC.optionalFieldOf("fluid").forGetter(Raw::fluid),
            ResourceLocation.CODEC.optionalFieldOf("tag").forGetter(Raw::tag)
    ).apply(i, Raw::new)).flatXmap(FluidIngredient::fromRaw, FluidIngredient::toRaw);

    /**
     * This stub reads only a single object with "fluid" or "tag". NeoForge's FluidIngredient codec
     * also accepts a JSON array of ingredients and custom ingredient types.
     */
    public static final Codec<FluidIngredient> CODEC = MAP_CODEC_NONEMPTY.codec();

    public static final StreamCodec<RegistryFriendlyByteBuf, FluidIngredient> STREAM_CODEC =
            ResourceLocation.STREAM_CODEC.apply(ByteBufCodecs.list()).<RegistryFriendlyByteBuf>cast().map(
                    ids -> new FluidIngredient(ids.stream().map(BuiltInRegistries.FLUID::get).toList(), null),
                    ing -> ing.fluids().stream().map(BuiltInRegistries.FLUID::getKey).toList());

    private record Raw(Optional<ResourceLocation> fluid, Optional<ResourceLocation> tag) {
    }

    private final List<Fluid> fluids;
    @Nullable
    private final TagKey<Fluid> tag;

    private FluidIngredient(List<Fluid> fluids, @Nullable TagKey<Fluid> tag) {
        this.fluids = fluids;
        this.tag = tag;
    }

    /** Matches any of the fluids. */
    public static FluidIngredient of(Fluid... fluids) {
        return new FluidIngredient(List.of(fluids), null);
    }

    /** Matches the fluids of the tag. */
    public static FluidIngredient tag(TagKey<Fluid> tag) {
        return new FluidIngredient(List.of(), tag);
    }

    private static DataResult<FluidIngredient> fromRaw(Raw raw) {
        if (raw.fluid().isPresent() == raw.tag().isPresent()) {
            return DataResult.error(() -> "A fluid ingredient needs exactly one of \"fluid\" and \"tag\"");
        }
        if (raw.tag().isPresent()) {
            return DataResult.success(tag(TagKey.create(Registries.FLUID, raw.tag().get())));
        }
        ResourceLocation id = raw.fluid().get();
        if (!BuiltInRegistries.FLUID.containsKey(id)) {
            return DataResult.error(() -> "Unknown fluid " + id);
        }
        return DataResult.success(of(BuiltInRegistries.FLUID.get(id)));
    }

    private static DataResult<Raw> toRaw(FluidIngredient ing) {
        if (ing.tag != null) {
            return DataResult.success(new Raw(Optional.empty(), Optional.of(ing.tag.location())));
        }
        if (ing.fluids.size() == 1) {
            return DataResult.success(new Raw(Optional.of(BuiltInRegistries.FLUID.getKey(ing.fluids.getFirst())), Optional.empty()));
        }
        return DataResult.error(() -> "Only one fluid or a tag can be written");
    }

    /** The fluids matched (the tag's contents as bound now). */
    public List<Fluid> fluids() {
        if (tag == null) {
            return fluids;
        }
        java.util.List<Fluid> out = new java.util.ArrayList<>();
        for (Holder<Fluid> h : BuiltInRegistries.FLUID.getTagOrEmpty(tag)) {
            out.add(h.value());
        }
        return out;
    }

    /** One bucket of each fluid matched, for display. */
    public FluidStack[] getStacks() {
        return fluids().stream().map(f -> new FluidStack(f, FluidType.BUCKET_VOLUME)).toArray(FluidStack[]::new);
    }

    @Override
    public boolean test(FluidStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        return tag != null ? stack.is(tag) : fluids.contains(stack.getFluid());
    }

    public boolean isEmpty() {
        return fluids().isEmpty();
    }
}
