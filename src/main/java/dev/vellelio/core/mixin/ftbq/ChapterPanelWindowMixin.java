/*
 * Makes the quest chapter panel follow a quest screen that may be smaller than the window and
 * offset within it. Its X is shifted by the screen's X, and its drawing is clipped to the screen's
 * rectangle.
 */
package dev.vellelio.core.mixin.ftbq;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.GuiHelper;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = ChapterPanel.class, remap = false)
public abstract class ChapterPanelWindowMixin {

    // offset the panel by the screen's own X position
    @ModifyReturnValue(method = "getX", at = @At("RETURN"))
    private int vellelio$relativeToScreen(int x) {
        // Hooked at every return, so each caller of getX on this panel sees the shifted value.
        return x + ((Widget) (Object) this).getGui().getX();
    }

    @WrapMethod(method = "draw")
    private void vellelio$clipToScreen(GuiGraphics graphics, Theme theme, int x, int y, int w, int h,
                                       Operation<Void> original) {
        BaseScreen gui = ((Widget) (Object) this).getGui();
        // The scissor is the screen's own position and size. Popping it in finally keeps the
        // scissor stack balanced even when the wrapped draw throws.
        GuiHelper.pushScissor(gui.getWindow(), gui.getX(), gui.getY(), gui.width, gui.height);
        try {
            original.call(graphics, theme, x, y, w, h);
        } finally {
            GuiHelper.popScissor(gui.getWindow());
        }
    }
}
