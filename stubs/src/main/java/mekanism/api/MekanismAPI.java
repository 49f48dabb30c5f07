// Stand-in for Mekanism's MekanismAPI: the chemical registry.
package mekanism.api;

import mekanism.api.chemical.Chemical;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Mekanism's registries and constants. */
public final class MekanismAPI {
    /** The chemical registry's key. */
    public static final ResourceKey<Registry<Chemical>> CHEMICAL_REGISTRY_NAME =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("mekanism", "chemical"));
    /** The chemicals, filled by the mods that register them. */
    public static final Registry<Chemical> CHEMICAL_REGISTRY = BuiltInRegistries.registry(CHEMICAL_REGISTRY_NAME);
    /** The key of the empty chemical. */
    public static final ResourceKey<Chemical> EMPTY_CHEMICAL_KEY =
            ResourceKey.create(CHEMICAL_REGISTRY_NAME, ResourceLocation.fromNamespaceAndPath("mekanism", "empty"));
    /** The empty chemical. */
    public static final Chemical EMPTY_CHEMICAL = new Chemical();

    private MekanismAPI() {
    }
}
