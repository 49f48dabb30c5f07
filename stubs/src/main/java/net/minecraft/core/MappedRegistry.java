// Stand-in for Minecraft's MappedRegistry: the working registry of the stand-in.
package net.minecraft.core;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** A registry kept in insertion order; a defaulted registry answers its default for unknown ids. */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private Map<TagKey<T>, HolderSet.Named<T>> tags = Map.of();
    @Nullable
    private final ResourceLocation defaultId;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, @Nullable ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    /** Adds an entry; an id registered twice is an error, as in the game. */
    public synchronized Holder.Reference<T> register(ResourceLocation id, T value) {
        // Only a repeated id is refused, because this registry has no frozen state, so a late
        // registration succeeds here, whereas the game's registry throws once it is frozen.
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration in " + key.location() + ": " + id);
        }
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        return ref;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    @Nullable
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().location() : defaultId;
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    @Nullable
    public T get(@Nullable ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        if (ref == null && defaultId != null) {
            ref = byId.get(defaultId);
        }
        return ref == null ? null : ref.value();
    }

    @Override
    @Nullable
    public T get(@Nullable ResourceKey<T> k) {
        return k == null ? null : get(k.location());
    }

    @Override
    public Optional<T> getOptional(@Nullable ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        return ref == null ? Optional.empty() : Optional.of(ref.value());
    }

    @Override
    public Optional<T> getOptional(@Nullable ResourceKey<T> k) {
        return k == null ? Optional.empty() : getOptional(k.location());
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> k) {
        return Optional.ofNullable(byId.get(k.location()));
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        // A new map is built on each call, so the set is a snapshot that later registrations leave
        // unchanged, while the game returns a read-only live view.
        Map<ResourceKey<T>, T> m = new LinkedHashMap<>();
        byId.values().forEach(r -> m.put(r.key(), r.value()));
        return m.entrySet();
    }

    @Override
    public Stream<Holder.Reference<T>> holders() {
        return List.copyOf(byId.values()).stream();
    }

    @Override
    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag));
    }

    @Override
    public Stream<TagKey<T>> getTagNames() {
        return tags.keySet().stream();
    }

    @Override
    public Stream<Pair<TagKey<T>, HolderSet.Named<T>>> getTags() {
        return tags.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue()));
    }

    @Override
    public synchronized void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        Map<TagKey<T>, HolderSet.Named<T>> bound = new LinkedHashMap<>();
        Map<Holder.Reference<T>, List<TagKey<T>>> perHolder = new IdentityHashMap<>();
        newTags.forEach((k, list) -> {
            bound.put(k, new HolderSet.Named<>(k, List.copyOf(list)));
            // A holder that is not a Reference stays in the tag's list but tags no entry, and a
            // Reference from another registry is skipped by the loop below. The game's registry
            // throws for holders from outside it.
            for (Holder<T> h : list) {
                if (h instanceof Holder.Reference<T> r) {
                    perHolder.computeIfAbsent(r, x -> new ArrayList<>()).add(k);
                }
            }
        });
        for (Holder.Reference<T> r : byId.values()) {
            r.tags = perHolder.containsKey(r) ? Set.copyOf(perHolder.get(r)) : Set.of();
        }
        tags = bound;
    }

    @Override
    public int size() {
        return byId.size();
    }

    @Override
    public HolderLookup.RegistryLookup<T> asLookup() {
        MappedRegistry<T> self = this;
        return new HolderLookup.RegistryLookup<>() {
            @Override
            public ResourceKey<? extends Registry<? extends T>> key() {
                return self.key;
            }

            @Override
            public Optional<Holder.Reference<T>> get(ResourceKey<T> k) {
                return self.getHolder(k);
            }

            @Override
            public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
                return self.getTag(tag);
            }
        };
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().stream().map(Holder.Reference::value).collect(Collectors.toList()).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
