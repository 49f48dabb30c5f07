package dev.vellelio.core.mixin.ftbquests;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.vellelio.core.config.ClientConfig;
import dev.ftb.mods.ftblibrary.ui.BlankPanel;
import dev.ftb.mods.ftblibrary.ui.TextField;
import dev.ftb.mods.ftblibrary.ui.VerticalSpaceWidget;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftbquests.client.gui.quests.ViewQuestPanel;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Makes the spacing in FTB Quests' quest description configurable through the client
 * {@code QUEST_PARAGRAPH_GAP} setting.
 */
@Mixin(value = ViewQuestPanel.class, remap = false)
public abstract class ViewQuestPanelMixin {

    /** Replaces the hardcoded gap of 7 with the client quest paragraph gap. */
    @ModifyConstant(method = "addDescriptionText", constant = @Constant(intValue = 7))
    private int vellelio$subtitleGap(int original) {
        // Every int constant 7 in addDescriptionText is replaced, not only one gap. The unchanged
        // 7 is passed to ClientConfig.get alongside the setting, and the result is unboxed from
        // Integer.
        return (Integer) ClientConfig.get((ModConfigSpec.ConfigValue) ClientConfig.QUEST_PARAGRAPH_GAP, original);
    }

    /**
     * Outside edit mode a blank text line is a paragraph break: it is replaced by a vertical
     * gap of the configured height.
     */
    @WrapOperation(method = "addDescriptionText", at = @At(value = "INVOKE",
            ordinal = 2, target = "Ldev/ftb/mods/ftblibrary/ui/BlankPanel;add(Ldev/ftb/mods/ftblibrary/ui/Widget;)V"))
    private void vellelio$paragraphGap(BlankPanel panel, Widget widget, Operation<Void> original,
                                       @Local(argsOnly = true) boolean canEdit) {
        // Only the third BlankPanel.add call is wrapped, since ordinal 2 counts from zero. @Local
        // argsOnly picks the method's boolean parameter, so addDescriptionText must keep exactly
        // one. In edit mode blank lines stay as text fields.
        if (!canEdit && widget instanceof TextField field
                && ((TextFieldAccessor) field).vellelio$rawText().getString().isBlank()) {
            // The gap widget is added in place of the blank field, and the early return keeps the
            // field from also being added. Here 9, not 7, goes to ClientConfig.get.
            original.call(panel, new VerticalSpaceWidget(panel,
                    (Integer) ClientConfig.get((ModConfigSpec.ConfigValue) ClientConfig.QUEST_PARAGRAPH_GAP, 9)));
            return;
        }
        original.call(panel, widget);
    }
}
