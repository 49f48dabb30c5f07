// Stand-in for NeoForge's RegisterGuiLayersEvent.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus to add HUD layers. */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final Map<ResourceLocation, LayeredDraw.Layer> layers = new LinkedHashMap<>();

    /** Adds a layer drawn just below another. */
    public void registerBelow(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        if (layers.containsKey(id)) {
            throw new IllegalStateException("Layer already registered: " + id);
        }
        layers.put(id, layer);
    }

    /** The layers added, by id (for the host to draw). */
    public Map<ResourceLocation, LayeredDraw.Layer> getLayers() {
        return layers;
    }
}
