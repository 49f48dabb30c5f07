// Stand-in for NeoForge's ICapabilityProvider.
package net.neoforged.neoforge.capabilities;

import org.jetbrains.annotations.Nullable;

/** Answers a capability for an object (a block entity, an item stack), or null. */
@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    @Nullable
    T getCapability(O object, C context);
}
