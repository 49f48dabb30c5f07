// Stand-in for NeoForge's RegisterDimensionSpecialEffectsEvent.
package net.neoforged.neoforge.client.event;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

import org.jetbrains.annotations.Nullable;

/** Posted on the mod bus to give dimension types their sky effects. */
public class RegisterDimensionSpecialEffectsEvent extends Event implements IModBusEvent {
    private static final Map<ResourceLocation, DimensionSpecialEffects> EFFECTS = new ConcurrentHashMap<>();

    /** Sets the effects of a dimension type's effects id. */
    public void register(ResourceLocation dimensionType, DimensionSpecialEffects effects) {
        EFFECTS.put(dimensionType, effects);
    }

    /** The effects registered for an effects id, or null (for the host and tests). */
    @Nullable
    public static DimensionSpecialEffects effects(ResourceLocation dimensionType) {
        return EFFECTS.get(dimensionType);
    }
}
