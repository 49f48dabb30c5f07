package dev.vellelio.core.mixin.tfc;

import net.dries007.tfc.client.screen.button.PlayerInventoryTabButton;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the tab and icon Y position of a {@code PlayerInventoryTabButton}. */
@Mixin(value = PlayerInventoryTabButton.class, remap = false)
public interface InventoryTabAccessor {

    @Accessor("tab")
    PlayerInventoryTabButton.Tab vellelio$tab();

    @Accessor("iconY")
    int vellelio$iconY();

    /**
     * Both accessors target the same iconY field, so a value set here is what vellelio$iconY
     * returns.
     */
    @Accessor("iconY")
    void vellelio$setIconY(int iconY);
}
