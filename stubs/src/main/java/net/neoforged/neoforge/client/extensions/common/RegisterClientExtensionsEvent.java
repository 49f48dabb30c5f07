// Stand-in for NeoForge's RegisterClientExtensionsEvent: client extensions of blocks, items and fluids.
package net.neoforged.neoforge.client.extensions.common;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.fluids.FluidType;

/** Posted on the mod bus on the client to register client extensions. */
public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    static final Map<FluidType, IClientFluidTypeExtensions> FLUID_TYPES =
            Collections.synchronizedMap(new IdentityHashMap<>());

    /** Registers the client look of fluid types. */
    public void registerFluidType(IClientFluidTypeExtensions extensions, FluidType... types) {
        for (FluidType type : types) {
            // A repeat overwrites here; NeoForge throws on a duplicate.
            FLUID_TYPES.put(type, extensions);
        }
    }
}
