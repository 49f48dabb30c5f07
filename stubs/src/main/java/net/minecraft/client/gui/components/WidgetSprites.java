// Stand-in for Minecraft's WidgetSprites: the sprites of a widget's states.
package net.minecraft.client.gui.components;

import net.minecraft.resources.ResourceLocation;

/** Sprites for enabled/disabled, focused or not. */
public record WidgetSprites(ResourceLocation enabled, ResourceLocation disabled, ResourceLocation enabledFocused,
        ResourceLocation disabledFocused) {
    /** The same sprite when disabled, one more when focused. */
    public WidgetSprites(ResourceLocation enabled, ResourceLocation enabledFocused) {
        this(enabled, enabled, enabledFocused, enabledFocused);
    }
}
