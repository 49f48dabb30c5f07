// Stand-in for ProgressiveStages' ClientLockCache: the locks as the client knows them.
package com.enviouse.progressivestages.client;

import com.enviouse.progressivestages.common.api.StageId;
import com.enviouse.progressivestages.common.lock.LockRegistry;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** The client's lock view; in one process it reads the same lock table as the server. */
public final class ClientLockCache {
    private ClientLockCache() {
    }

    /** True when the client player passes every lock (creative bypass); the stand-in client never does. */
    public static boolean isCreativeBypass() {
        return false;
    }

    /** The stages locking the item. */
    public static Set<StageId> getRequiredStagesForItem(ResourceLocation item) {
        return LockRegistry.required("items", item);
    }

    /** The stages locking the item's recipes. */
    public static Set<StageId> getRequiredStagesForRecipeByOutput(ResourceLocation item) {
        return LockRegistry.required("recipe_outputs", item);
    }
}
