// Stand-in for NeoForge's IGlobalLootModifier: a modifier applied to every loot roll.
package net.neoforged.neoforge.common.loot;

import java.util.function.Function;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Changes the items a loot table rolled. */
public interface IGlobalLootModifier {
    /** A modifier as JSON: its serializer's id under "type", then the serializer's fields. */
    Codec<IGlobalLootModifier> DIRECT_CODEC = BuiltInRegistries.registry(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS)
            .byNameCodec().dispatch(IGlobalLootModifier::codec, Function.identity());

    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    MapCodec<? extends IGlobalLootModifier> codec();
}
