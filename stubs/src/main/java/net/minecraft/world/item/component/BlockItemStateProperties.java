// Stand-in for Minecraft's BlockItemStateProperties: block state properties a block item places with.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.level.block.state.properties.Property;

/** Property names to value names. */
public record BlockItemStateProperties(Map<String, String> properties) {
    public static final BlockItemStateProperties EMPTY = new BlockItemStateProperties(Map.of());
    public static final Codec<BlockItemStateProperties> CODEC = Codec.unboundedMap(Codec.STRING, Codec.STRING)
            .xmap(BlockItemStateProperties::new, BlockItemStateProperties::properties);

    /** A copy with that property set. */
    public <T extends Comparable<T>> BlockItemStateProperties with(Property<T> property, T value) {
        Map<String, String> map = new HashMap<>(properties);
        map.put(property.getName(), property.getName(value));
        return new BlockItemStateProperties(Map.copyOf(map));
    }

    /** The value of that property, or null when not set or not a value of it. */
    @Nullable
    public <T extends Comparable<T>> T get(Property<T> property) {
        String name = properties.get(property.getName());
        return name == null ? null : property.getValue(name).orElse(null);
    }

    public boolean isEmpty() {
        return properties.isEmpty();
    }
}
