package dev.vellelio.core.gate;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Receives the fingerprints of one recipe's outputs: normalised ids of what it makes.
 */
public final class OutputSink {
    private final Set<String> ids = new LinkedHashSet<>();

    /** The id with its namespace ({@code minecraft} when none is given), or null when it is not a valid id. */
    @Nullable
    public static String normalize(@Nullable String id) {
        if (id == null) return null;
        ResourceLocation rl = ResourceLocation.tryParse(id.trim());
        return rl == null ? null : rl.toString();
    }

    /** Adds an output stack's item; an empty stack is ignored. */
    public void accept(ItemStack stack) {
        if (!stack.isEmpty()) ids.add(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
    }

    /** The fingerprints received, in order. */
    public Set<String> ids() {
        return Collections.unmodifiableSet(ids);
    }
}
