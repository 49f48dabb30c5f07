// Stand-in for NeoForge's VanillaGuiLayers: the ids of vanilla's HUD layers.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.ResourceLocation;

/** Ids of the vanilla HUD layers, for ordering mod layers around them. */
public final class VanillaGuiLayers {
    /** The boss health bars. */
    public static final ResourceLocation BOSS_OVERLAY = ResourceLocation.withDefaultNamespace("boss_overlay");

    private VanillaGuiLayers() {
    }
}
