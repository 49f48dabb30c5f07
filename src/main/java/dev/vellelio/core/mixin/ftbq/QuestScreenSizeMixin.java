/*
 * After the quest screen initialises, resizes it to the rectangle QuestWindow.rect computes from
 * the GUI-scaled window size and the configured quest window percent. It also skips the default
 * background whenever the screen is then smaller than the window in either direction. Only when
 * the screen fills the window does the original background run.
 */
package dev.vellelio.core.mixin.ftbq;

import com.mojang.blaze3d.platform.Window;

import dev.vellelio.core.config.ClientConfig;
import dev.vellelio.core.immersion.QuestWindow;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = QuestScreen.class, remap = false)
public abstract class QuestScreenSizeMixin {

    @Inject(method = "onInit", at = @At("RETURN"))
    private void vellelio$windowSize(CallbackInfoReturnable<Boolean> cir) {
        QuestScreen self = (QuestScreen) (Object) this;
        Window window = self.getWindow();
        QuestWindow.Rect rect = QuestWindow.rect(
                window.getGuiScaledWidth(), window.getGuiScaledHeight(),
                ClientConfig.get(ClientConfig.QUEST_WINDOW_PERCENT, 0));
        // Only the rect's width and height are applied here.
        self.setSize(rect.width(), rect.height());
        // the size changed after the quest view was laid out, so lay it out again
        if (self.isViewingQuest()) {
            // viewQuestPanel is touched only while a quest is being viewed.
            self.viewQuestPanel.refreshWidgets();
        }
    }

    @Inject(method = "drawDefaultBackground", at = @At("HEAD"), cancellable = true)
    private void vellelio$backgroundAround(GuiGraphics graphics, CallbackInfoReturnable<Boolean> cir) {
        QuestScreen self = (QuestScreen) (Object) this;
        Window window = self.getWindow();
        if (self.width < window.getGuiScaledWidth() || self.height < window.getGuiScaledHeight()) {
            // Setting a return value at HEAD cancels the method, so the default background code
            // does not run.
            cir.setReturnValue(true);
        }
    }
}
