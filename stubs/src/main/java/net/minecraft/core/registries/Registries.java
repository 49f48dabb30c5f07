// Stand-in for Minecraft's Registries: the keys of the registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;

/** Registry keys. */
public final class Registries {
    public static final ResourceKey<Registry<Item>> ITEM = key("item");
    public static final ResourceKey<Registry<Block>> BLOCK = key("block");
    public static final ResourceKey<Registry<Level>> DIMENSION = key("dimension");
    public static final ResourceKey<Registry<LootItemConditionType>> LOOT_CONDITION_TYPE = key("loot_condition_type");

    private Registries() {
    }

    private static <T> ResourceKey<Registry<T>> key(String name) {
        return ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace(name));
    }

    /** The folder of a registry's tags under data/&lt;ns&gt;/tags/: the registry's path. */
    public static String tagsDirPath(ResourceKey<? extends Registry<?>> key) {
        return "tags/" + key.location().getPath();
    }

    /** The folder of a data-driven registry's entries under data/&lt;ns&gt;/. */
    public static String elementsDirPath(ResourceKey<? extends Registry<?>> key) {
        return key.location().getPath();
    }
}
