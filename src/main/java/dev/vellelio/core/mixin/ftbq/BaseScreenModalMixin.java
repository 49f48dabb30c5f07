/*
 * Adjusts FTB Library modal panels on a BaseScreen. When a modal is pushed, the X and Y that FTB
 * computed are discarded and recomputed through QuestWindow.modalPos against the screen's size.
 * When the screen draws a ViewQuestPanel that is its own child, it draws it with the screen's getY
 * reporting 0 for that call. The vellelio$drawingQuestView flag is shared between the draw wrapper
 * and the getY hook, and is true only inside that one draw.
 */
package dev.vellelio.core.mixin.ftbq;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.vellelio.core.immersion.QuestWindow;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.ModalPanel;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftbquests.client.gui.quests.ViewQuestPanel;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = BaseScreen.class, remap = false)
public abstract class BaseScreenModalMixin {

    @Unique private boolean vellelio$drawingQuestView;

    @WrapOperation(method = "pushModalPanel",
            at = @At(value = "INVOKE", target = "Ldev/ftb/mods/ftblibrary/ui/ModalPanel;setX(I)V"))
    private void vellelio$clampX(ModalPanel panel, int ftbX, Operation<Void> original) {
        BaseScreen self = (BaseScreen) (Object) this;
        // rel is the panel's offset from the screen, and modalPos gives the wanted offset. The
        // difference is added to posX: for example, with rel 50 and modalPos 30, the panel gets
        // posX - 20.
        int rel = panel.getX() - self.getX();
        original.call(panel, panel.getPosX() + QuestWindow.modalPos(rel, panel.getWidth(), self.getWidth()) - rel);
    }

    @WrapOperation(method = "pushModalPanel",
            at = @At(value = "INVOKE", target = "Ldev/ftb/mods/ftblibrary/ui/ModalPanel;setY(I)V"))
    private void vellelio$clampY(ModalPanel panel, int ftbY, Operation<Void> original) {
        BaseScreen self = (BaseScreen) (Object) this;
        // Same arithmetic as the X clamp, using the heights of the panel and the screen.
        int rel = panel.getY() - self.getY();
        original.call(panel, panel.getPosY() + QuestWindow.modalPos(rel, panel.getHeight(), self.getHeight()) - rel);
    }

    @WrapOperation(method = "draw",
            at = @At(value = "INVOKE",
                    target = "Ldev/ftb/mods/ftblibrary/ui/ModalPanel;draw(" +
                            "Lnet/minecraft/client/gui/GuiGraphics;Ldev/ftb/mods/ftblibrary/ui/Theme;IIII)V"))
    private void vellelio$drawQuestView(ModalPanel panel, GuiGraphics graphics, Theme theme,
                                        int x, int y, int w, int h, Operation<Void> original) {
        // The flag check keeps a nested draw from re-entering this branch while a quest view is
        // already being drawn.
        if ((Object) panel instanceof ViewQuestPanel && panel.getParent() == (Object) this && !this.vellelio$drawingQuestView) {
            int posY = panel.getPosY();
            // The panel is moved to the y the screen passed in and restored in finally, so a
            // throwing draw leaves neither the flag set nor the panel moved.
            panel.setY(y);
            this.vellelio$drawingQuestView = true;
            try {
                original.call(panel, graphics, theme, x, y, w, h);
            } finally {
                this.vellelio$drawingQuestView = false;
                panel.setY(posY);
            }
            return;
        }
        original.call(panel, graphics, theme, x, y, w, h);
    }

    @ModifyReturnValue(method = "getY", at = @At("RETURN"))
    private int vellelio$questViewOrigin(int y) {
        // Inside the quest view draw, the screen reports its origin as 0, so positions computed
        // from getY during that draw drop the screen's offset.
        return this.vellelio$drawingQuestView ? 0 : y;
    }
}
