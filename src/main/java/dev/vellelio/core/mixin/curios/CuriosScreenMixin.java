/*
 * Hides the crafting parts of the Curios inventory screen on the client while GridLockClient
 * reports the grid locked. The recipe book is closed at the start of init, and text labels are not
 * drawn. After the background is drawn, the recipe book button is hidden and an overlay is painted
 * over the grid. Every hook uses require = 0, so if its target is missing only that hook is
 * dropped and loading continues.
 */
package dev.vellelio.core.mixin.curios;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.vellelio.core.client.immersion.GridLockClient;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.theillusivec4.curios.client.gui.CuriosScreen;
import top.theillusivec4.curios.common.inventory.container.CuriosContainer;

@Mixin(value = CuriosScreen.class, remap = false)
public abstract class CuriosScreenMixin extends EffectRenderingInventoryScreen<CuriosContainer> {

    @Shadow private ImageButton recipeBookButton;

    /**
     * Needed only so the class compiles against a superclass with no no-argument constructor;
     * Mixin never runs this constructor.
     */
    private CuriosScreenMixin(CuriosContainer menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Inject(method = "init", at = @At("HEAD"), require = 0)
    private void vellelio$closeRecipeBook(CallbackInfo ci) {
        GridLockClient.closeRecipeBook();
    }

    // labels drawn in renderLabels are skipped while the grid is locked
    @WrapOperation(method = "renderLabels", require = 0, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/GuiGraphics;drawString(" +
                    "Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;IIIZ)I"))
    private int vellelio$hideTitle(GuiGraphics g, Font font, Component text, int x, int y, int color,
                                   boolean shadow, Operation<Integer> original) {
        // When locked, the draw is skipped and 0 is returned as the drawn width, since the wrapped
        // call must still yield an int.
        return GridLockClient.locked()
                ? 0
                : original.call(g, font, text, x, y, color, shadow);
    }

    @Inject(method = "renderBg", at = @At("TAIL"), require = 0)
    private void vellelio$paintOverGrid(GuiGraphics g, float partialTick, int mouseX, int mouseY, CallbackInfo ci) {
        // hide the recipe book button while locked
        boolean locked = GridLockClient.locked();
        // The field may be null, so it is checked first. Visibility is set again on every
        // background pass, so unlocking shows the button on the next frame.
        if (this.recipeBookButton != null) {
            this.recipeBookButton.visible = !locked;
        }
        // cover the crafting grid while locked
        if (locked) {
            // leftPos and topPos are the container image's top-left corner, so the overlay is
            // placed relative to the image, not the window.
            GridLockClient.paintOver(g, this.leftPos, this.topPos);
        }
    }
}
