/*
 * Shifts the centre that the quest panel's draw computes from the screen's width and height, for a
 * screen that may not start at the window origin.
 */
package dev.vellelio.core.mixin.ftbq;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestPanel;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = QuestPanel.class, remap = false)
public abstract class QuestPanelCentreMixin {

    // centre on the screen's absolute position instead of its origin
    @ModifyExpressionValue(method = "draw",
            at = @At(value = "FIELD", opcode = Opcodes.GETFIELD,
                    target = "Ldev/ftb/mods/ftbquests/client/gui/quests/QuestScreen;width:I"))
    private int vellelio$absoluteCentreX(int width) {
        // Adding twice the offset moves a halved midpoint by exactly the offset. With width 300
        // and screen X 40, draw reads 380, and half of that is 190, which is 40 + 150.
        return width + 2 * ((Widget) (Object) this).getGui().getX();
    }

    @ModifyExpressionValue(method = "draw",
            at = @At(value = "FIELD", opcode = Opcodes.GETFIELD,
                    target = "Ldev/ftb/mods/ftbquests/client/gui/quests/QuestScreen;height:I"))
    private int vellelio$absoluteCentreY(int height) {
        // Same doubling for the vertical centre, using the screen's Y.
        return height + 2 * ((Widget) (Object) this).getGui().getY();
    }
}
