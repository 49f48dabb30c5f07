// Stand-in for Minecraft's AttributeModifier: a change to an attribute, known by its id.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

/** An id, an amount and how the amount applies. */
public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    /** How a modifier's amount applies. */
    public enum Operation {
        /** Added to the base value. */
        ADD_VALUE,
        /** The base value times the amount, added. */
        ADD_MULTIPLIED_BASE,
        /** The total so far times (1 + amount). */
        ADD_MULTIPLIED_TOTAL
    }
}
