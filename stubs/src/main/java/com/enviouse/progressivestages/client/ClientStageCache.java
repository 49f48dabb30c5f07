// Stand-in for ProgressiveStages' ClientStageCache: the client's copy of its player's stages.
package com.enviouse.progressivestages.client;

import com.enviouse.progressivestages.common.api.StageId;
import com.enviouse.progressivestages.common.config.StageDefinition;
import com.enviouse.progressivestages.common.config.StageDefinitions;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

/** What the last stage sync said. With several players in one process, the last one synced is shown. */
public final class ClientStageCache {
    private static volatile Set<StageId> stages = Set.of();
    private static volatile UUID player;

    private ClientStageCache() {
    }

    /** Takes a sync (from {@code NetworkHandler.sendStageSync}). */
    public static void receive(UUID who, Set<StageId> synced) {
        player = who;
        stages = Collections.unmodifiableSet(new LinkedHashSet<>(synced));
    }

    /** The player the cache was last synced for, or null. */
    @Nullable
    public static UUID player() {
        return player;
    }

    /** The synced stages. */
    public static Set<StageId> getStages() {
        return stages;
    }

    /** True when the synced stages hold the stage. */
    public static boolean hasStage(StageId id) {
        return stages.contains(id);
    }

    /** The stage's description, or null when the stage is unknown. */
    @Nullable
    public static String getDescription(StageId id) {
        StageDefinition d = StageDefinitions.stages().get(id);
        return d == null ? null : d.getDescription();
    }
}
