// Stand-in for Minecraft's DataComponents: the vanilla item components the mod reads and writes.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/** Vanilla component types, registered when the class loads. */
public final class DataComponents {
    /** The stack's name given in an anvil (saved as the name's plain text here). */
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name",
            b -> b.persistent(Codec.STRING.xmap(Component::literal, Component::getString)));
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments",
            b -> b.persistent(ItemEnchantments.CODEC));
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = register("stored_enchantments",
            b -> b.persistent(ItemEnchantments.CODEC));
    public static final DataComponentType<PotionContents> POTION_CONTENTS = register("potion_contents",
            b -> b.persistent(PotionContents.CODEC));
    public static final DataComponentType<BlockItemStateProperties> BLOCK_STATE = register("block_state",
            b -> b.persistent(BlockItemStateProperties.CODEC));

    private DataComponents() {
    }

    /**
     * No type built here is given a stream codec, so streamCodec() is null for each of them, while
     * the game's versions are network-synchronized.
     */
    private static <T> DataComponentType<T> register(String id, UnaryOperator<DataComponentType.Builder<T>> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(id),
                builder.apply(DataComponentType.builder()).build());
    }
}
