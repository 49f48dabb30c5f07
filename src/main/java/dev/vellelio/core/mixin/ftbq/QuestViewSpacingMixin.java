/*
 * Each adjustment reads the current config through vellelio$reduction, so a changed paragraph gap
 * takes effect the next time addWidgets runs.
 */
package dev.vellelio.core.mixin.ftbq;

import dev.vellelio.core.config.ClientConfig;
import dev.vellelio.core.immersion.QuestWindow;
import dev.ftb.mods.ftbquests.client.gui.quests.ViewQuestPanel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

// shrinks the spacing constants in addWidgets by the configured paragraph gap reduction
@Mixin(value = ViewQuestPanel.class, remap = false)
public abstract class QuestViewSpacingMixin {

    @Unique
    private static int vellelio$reduction() {
        // Computed again on each call. QUEST_PARAGRAPH_GAP is read with 6 as the value passed to
        // ClientConfig.get, and sectionGapReduction turns it into the amount subtracted below.
        return QuestWindow.sectionGapReduction(ClientConfig.get(ClientConfig.QUEST_PARAGRAPH_GAP, 6));
    }

    /**
     * index 1 is the y argument of the first setPosAndSize call in addWidgets, which moves up by
     * one reduction.
     */
    @ModifyArg(method = "addWidgets",
            at = @At(value = "INVOKE", ordinal = 0,
                    target = "Ldev/ftb/mods/ftblibrary/ui/BlankPanel;setPosAndSize(IIII)Ldev/ftb/mods/ftblibrary/ui/Widget;"),
            index = 1)
    private int vellelio$contentTop(int y) {
        return y - vellelio$reduction();
    }

    // reduced twice
    @ModifyConstant(method = "addWidgets", constant = @Constant(intValue = 12, ordinal = 0))
    private int vellelio$textTop(int original) {
        // For example, a reduction of 2 turns 12 into 8.
        return original - 2 * vellelio$reduction();
    }

    /**
     * ordinal counts occurrences of the same literal within addWidgets. These hooks pick the first
     * and fourth 12 and the second and third 6, so 12s and 6s at other positions stay unchanged.
     */
    @ModifyConstant(method = "addWidgets", constant = @Constant(intValue = 6, ordinal = 1))
    private int vellelio$dividerEnd(int original) {
        return original - vellelio$reduction();
    }

    @ModifyConstant(method = "addWidgets", constant = @Constant(intValue = 6, ordinal = 2))
    private int vellelio$separator(int original) {
        return original - vellelio$reduction();
    }

    @ModifyConstant(method = "addWidgets", constant = @Constant(intValue = 12, ordinal = 3))
    private int vellelio$viewHeight(int original) {
        return original - vellelio$reduction();
    }

    /**
     * No ordinal, so every 17 literal in addWidgets is reduced by one reduction.
     */
    @ModifyConstant(method = "addWidgets", constant = @Constant(intValue = 17))
    private int vellelio$contentHeight(int original) {
        return original - vellelio$reduction();
    }
}
