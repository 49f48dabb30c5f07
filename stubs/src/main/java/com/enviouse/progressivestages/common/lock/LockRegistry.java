// Stand-in for ProgressiveStages' LockRegistry: the item and recipe locks, from the definitions file's "locks".
package com.enviouse.progressivestages.common.lock;

import com.enviouse.progressivestages.common.api.ProgressiveStagesAPI;
import com.enviouse.progressivestages.common.api.StageId;
import com.enviouse.progressivestages.common.config.StageConfig;
import com.enviouse.progressivestages.common.config.StageDefinitions;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

/**
 * Locks by id: {@code "locks": {"items": {"<item>": ["<stage>", ..]}, "recipes": {"<recipe>": [..]},
 * "recipe_outputs": {"<item>": [..]}}}. The pack's file sets none; then nothing is locked.
 */
public final class LockRegistry {
    private static final LockRegistry INSTANCE = new LockRegistry();

    private LockRegistry() {
    }

    public static LockRegistry getInstance() {
        return INSTANCE;
    }

    /** The stages needed to hold or use the item. */
    public Set<StageId> getRequiredStages(Item item) {
        return required("items", BuiltInRegistries.ITEM.getKey(item));
    }

    /** The stages needed to craft the item through a recipe. */
    public Set<StageId> getRequiredStagesForRecipeByOutput(Item item) {
        return required("recipe_outputs", BuiltInRegistries.ITEM.getKey(item));
    }

    /** The stages needed to craft the recipe. */
    public Set<StageId> getRequiredStagesForRecipe(ResourceLocation recipe) {
        return required("recipes", recipe);
    }

    /** True when the item is locked and the player lacks a stage of it (creative bypass aside). */
    public boolean isItemBlockedFor(ServerPlayer player, Item item) {
        return missingAny(player, getRequiredStages(item));
    }

    /** True when the player lacks one of the stages, and no creative bypass applies. */
    public static boolean missingAny(ServerPlayer player, Set<StageId> stages) {
        if (stages.isEmpty()) return false;
        if (StageConfig.isAllowCreativeBypass() && player.isCreative()) return false;
        for (StageId s : stages) {
            if (!ProgressiveStagesAPI.hasStage(player, s)) return true;
        }
        return false;
    }

    /** The stages listed for an id in one kind of lock. */
    public static Set<StageId> required(String kind, ResourceLocation id) {
        JsonObject locks = StageDefinitions.section("locks");
        if (id == null || !locks.has(kind)) return Set.of();
        JsonElement e = locks.getAsJsonObject(kind).get(id.toString());
        if (e == null) return Set.of();
        Set<StageId> out = new LinkedHashSet<>();
        if (e.isJsonArray()) {
            for (JsonElement s : e.getAsJsonArray()) out.add(StageId.tryParse(s.getAsString()));
        } else {
            out.add(StageId.tryParse(e.getAsString()));
        }
        out.remove(null);
        return out;
    }
}
