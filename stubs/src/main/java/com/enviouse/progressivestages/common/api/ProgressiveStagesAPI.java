// Stand-in for ProgressiveStages' API: each player's stages, checked against the pack's stage definitions.
package com.enviouse.progressivestages.common.api;

import com.enviouse.progressivestages.common.config.StageConfig;
import com.enviouse.progressivestages.common.config.StageDefinition;
import com.enviouse.progressivestages.common.config.StageDefinitions;
import com.enviouse.progressivestages.common.data.StageSavedData;
import com.enviouse.progressivestages.common.network.NetworkHandler;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** Reads and changes the stages a player holds. */
public final class ProgressiveStagesAPI {
    private ProgressiveStagesAPI() {
    }

    /** Every defined stage, in definition order. */
    public static List<StageId> getAllStageIds() {
        return List.copyOf(StageDefinitions.stages().keySet());
    }

    /** True when the stage is defined. */
    public static boolean stageExists(StageId id) {
        return id != null && StageDefinitions.stages().containsKey(id);
    }

    /** True when the stage ("path" or "namespace:path") is defined. */
    public static boolean stageExists(String id) {
        return stageExists(StageId.tryParse(id));
    }

    /** The definition of a stage ("path" or "namespace:path"). */
    public static Optional<StageDefinition> getDefinition(String id) {
        StageId s = StageId.tryParse(id);
        return s == null ? Optional.empty() : Optional.ofNullable(StageDefinitions.stages().get(s));
    }

    /** True when the player holds the stage. */
    public static boolean hasStage(Player player, StageId id) {
        return store(player).contains(id);
    }

    /** A copy of the player's stages, in the order granted. */
    public static Set<StageId> getStages(Player player) {
        Set<StageId> set = store(player);
        synchronized (set) {
            return new LinkedHashSet<>(set);
        }
    }

    /** The stage's dependencies (and theirs) the player lacks, deepest first. */
    public static List<StageId> getMissingDependencies(Player player, StageId id) {
        List<StageId> out = new ArrayList<>();
        collectMissing(player, id, out, new LinkedHashSet<>());
        return out;
    }

    /**
     * Grants a defined stage. Missing dependencies refuse the grant, unless linear progression is on,
     * when they are granted first. False when nothing was granted (unknown, held or refused).
     */
    public static boolean grantStage(Player player, StageId id, StageCause cause) {
        if (!stageExists(id) || hasStage(player, id)) return false;
        List<StageId> missing = getMissingDependencies(player, id);
        if (!missing.isEmpty() && !StageConfig.isLinearProgression()) return false;
        Set<StageId> set = store(player);
        set.addAll(missing);
        set.add(id);
        changed(player);
        return true;
    }

    /** Grants a defined stage without its dependencies. False when unknown or already held. */
    public static boolean grantStageBypass(Player player, StageId id, StageCause cause) {
        if (!stageExists(id) || !store(player).add(id)) return false;
        changed(player);
        return true;
    }

    /** Takes a stage; stages depending on it stay. False when it was not held. */
    public static boolean revokeStage(Player player, StageId id, StageCause cause) {
        if (!store(player).remove(id)) return false;
        changed(player);
        return true;
    }

    private static void collectMissing(Player player, StageId id, List<StageId> out, Set<StageId> seen) {
        StageDefinition def = StageDefinitions.stages().get(id);
        if (def == null || !seen.add(id)) return;
        for (StageId dep : def.getDependencies()) {
            collectMissing(player, dep, out, seen);
            if (!hasStage(player, dep) && !out.contains(dep)) out.add(dep);
        }
    }

    private static Set<StageId> store(Player player) {
        return StageSavedData.get(player.level() == null ? null : player.level().getServer()).of(player.getUUID());
    }

    private static void changed(Player player) {
        StageSavedData.get(player.level() == null ? null : player.level().getServer()).setDirty();
        if (player instanceof ServerPlayer sp) NetworkHandler.sendStageSync(sp, getStages(player));
    }
}
