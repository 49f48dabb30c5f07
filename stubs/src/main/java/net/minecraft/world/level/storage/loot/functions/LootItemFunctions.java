// Stand-in for Minecraft's LootItemFunctions: the vanilla loot function types the stand-in loads.
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Vanilla loot functions: set_count; registered when the class loads. */
public final class LootItemFunctions {
    /** Declared first: the types below reach it while they load. */
    static final Codec<LootItemFunction> TYPED_CODEC = BuiltInRegistries.LOOT_FUNCTION_TYPE.byNameCodec()
            .dispatch("function", LootItemFunction::getType, LootItemFunctionType::codec);
    public static final LootItemFunctionType<SetItemCountFunction> SET_COUNT = register("set_count", SetItemCountFunction.CODEC);

    private LootItemFunctions() {
    }

    private static <T extends LootItemFunction> LootItemFunctionType<T> register(String id, MapCodec<T> codec) {
        return Registry.register(BuiltInRegistries.LOOT_FUNCTION_TYPE, ResourceLocation.withDefaultNamespace(id),
                new LootItemFunctionType<>(codec));
    }

    /** Loads the class (registers the types). */
    public static void bootstrap() {
    }
}
