// Stand-in for Minecraft's Recipe: what a recipe matches and makes; decoded by its serializer's codec.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A recipe over an input of type {@code T}. */
public interface Recipe<T extends RecipeInput> {
    /** Any recipe, by the id of its serializer in "type" (the vanilla serializers are registered first). */
    Codec<Recipe<?>> CODEC = RecipeSerializer.DISPATCH_CODEC;

    StreamCodec<RegistryFriendlyByteBuf, Recipe<?>> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    boolean matches(T input, Level level);

    ItemStack assemble(T input, HolderLookup.Provider registries);

    boolean canCraftInDimensions(int width, int height);

    ItemStack getResultItem(HolderLookup.Provider registries);

    /** What stays in the input slots: each item's crafting remainder. */
    default NonNullList<ItemStack> getRemainingItems(T input) {
        NonNullList<ItemStack> out = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < out.size(); i++) {
            out.set(i, input.getItem(i).getCraftingRemainingItem());
        }
        return out;
    }

    default NonNullList<Ingredient> getIngredients() {
        return NonNullList.create();
    }

    /** Special recipes stay out of the recipe book. */
    default boolean isSpecial() {
        return false;
    }

    default String getGroup() {
        return "";
    }

    RecipeSerializer<?> getSerializer();

    RecipeType<?> getType();
}
