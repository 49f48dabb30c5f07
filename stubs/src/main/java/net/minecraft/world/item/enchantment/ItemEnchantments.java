// Stand-in for Minecraft's ItemEnchantments: the enchantments of a stack and their levels.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;

/** Enchantments with levels; saved as a map from the enchantment's id to its level. */
public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
    /**
     * This stub reads and writes only the plain map of ids to levels. Minecraft also reads a form
     * with "levels" and "show_in_tooltip" fields, and this stub does not keep the second field.
     */
    public static final Codec<ItemEnchantments> CODEC = Codec.unboundedMap(
                    BuiltInRegistries.registry(Registries.ENCHANTMENT).holderByNameCodec(), Codec.intRange(0, 255))
            .xmap(ItemEnchantments::new, e -> e.levels);

    private final Map<Holder<Enchantment>, Integer> levels;

    private ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
        this.levels = new LinkedHashMap<>(levels);
    }

    public Set<Holder<Enchantment>> keySet() {
        return levels.keySet();
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        return levels.getOrDefault(enchantment, 0);
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemEnchantments e && e.levels.equals(levels);
    }

    @Override
    public int hashCode() {
        return levels.hashCode();
    }
}
