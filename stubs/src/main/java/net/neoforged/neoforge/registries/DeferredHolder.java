// Stand-in for NeoForge's DeferredHolder: a registry entry known by id before it is registered.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** Resolves its value from the registry once registration ran. */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registry, ResourceLocation id) {
        return create(ResourceKey.create(registry, id));
    }

    @SuppressWarnings("unchecked")
    private Registry<R> registry() {
        return BuiltInRegistries.registry((ResourceKey<? extends Registry<R>>) (ResourceKey<?>) ResourceKey.createRegistryKey(key.registry()));
    }

    /**
     * Looks the holder up in the registry on every call, whereas NeoForge's DeferredHolder binds
     * once and then keeps the holder; an unbound key throws the same NullPointerException in both.
     */
    private Holder.Reference<R> reference() {
        return registry().getHolder(key).orElseThrow(() -> new NullPointerException("Trying to access unbound value: " + key));
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        return (T) reference().value();
    }

    @Override
    public R value() {
        return get();
    }

    public boolean isBound() {
        return registry().getHolder(key).isPresent();
    }

    public ResourceLocation getId() {
        return key.location();
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    public Holder<R> getDelegate() {
        return reference();
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @Override
    public boolean is(TagKey<R> tag) {
        return isBound() && reference().is(tag);
    }

    @Override
    public Stream<TagKey<R>> tags() {
        return isBound() ? reference().tags() : Stream.empty();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
