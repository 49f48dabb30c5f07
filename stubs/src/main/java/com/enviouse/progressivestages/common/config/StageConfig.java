// Stand-in for ProgressiveStages' StageConfig: its settings, read from the definitions file's "settings".
package com.enviouse.progressivestages.common.config;

import com.google.gson.JsonObject;

/** ProgressiveStages' settings; each falls back to its default when the file does not set it. */
public final class StageConfig {
    private StageConfig() {
    }

    /** Granting a stage grants its missing dependencies first (default false). */
    public static boolean isLinearProgression() {
        return flag("linear_progression", false);
    }

    /** Locked recipes cannot be crafted (default true). */
    public static boolean isBlockCrafting() {
        return flag("block_crafting", true);
    }

    /** Creative players pass every lock (default true). */
    public static boolean isAllowCreativeBypass() {
        return flag("allow_creative_bypass", true);
    }

    /** A locked item is not handed out as a recipe's output (default true). */
    public static boolean isHideLockRecipeOutput() {
        return flag("hide_lock_recipe_output", true);
    }

    /** The tooltip line of a locked item. */
    public static String getMsgTooltipItemLocked() {
        return text("msg_tooltip_item_locked", "&c\uD83D\uDD12 Item locked");
    }

    /** The tooltip line of an item whose recipe is locked. */
    public static String getMsgTooltipRecipeLocked() {
        return text("msg_tooltip_recipe_locked", "&c\uD83D\uDD12 Recipe locked");
    }

    /** The tooltip line of an item locked both ways. */
    public static String getMsgTooltipItemAndRecipeLocked() {
        return text("msg_tooltip_item_and_recipe_locked", "&c\uD83D\uDD12 Item and recipe locked");
    }

    /** The stage description line; {description} is replaced. */
    public static String getMsgTooltipStageDescription() {
        return text("msg_tooltip_stage_description", "&7{description}");
    }

    private static boolean flag(String key, boolean def) {
        JsonObject s = StageDefinitions.settings();
        return s.has(key) ? s.get(key).getAsBoolean() : def;
    }

    private static String text(String key, String def) {
        JsonObject s = StageDefinitions.settings();
        return s.has(key) ? s.get(key).getAsString() : def;
    }
}
