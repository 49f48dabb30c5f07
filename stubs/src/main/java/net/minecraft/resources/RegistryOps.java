// Stand-in for Minecraft's RegistryOps: a format's ops that also carry the registries, for codecs of registry entries.
package net.minecraft.resources;

import com.mojang.serialization.DelegatingOps;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.HolderLookup;

/** Ops over another format's ops, with the registry lookups codecs may read entries through. */
public class RegistryOps<T> extends DelegatingOps<T> {
    private final HolderLookup.Provider registries;

    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider registries) {
        super(delegate instanceof RegistryOps<T> r ? r.delegate : delegate);
        this.registries = registries;
    }

    /** The ops of that format with those registries. */
    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider registries) {
        return new RegistryOps<>(delegate, registries);
    }

    /** The registries the ops carry. */
    public HolderLookup.Provider lookupProvider() {
        return registries;
    }
}
