// Stand-in for ProgressiveStages' StageId: a stage's id, namespace "progressivestages" unless given.
package com.enviouse.progressivestages.common.api;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** A stage id; equal ids are equal stages. */
public record StageId(ResourceLocation id) {
    /** The namespace of stages named by path alone. */
    public static final String DEFAULT_NAMESPACE = "progressivestages";

    /** A stage of the default namespace. */
    public static StageId of(String path) {
        return new StageId(ResourceLocation.fromNamespaceAndPath(DEFAULT_NAMESPACE, path));
    }

    /** "path" or "namespace:path"; null when not a valid id. */
    @Nullable
    public static StageId tryParse(String raw) {
        if (raw == null || raw.isEmpty()) return null;
        ResourceLocation rl = raw.indexOf(':') >= 0 ? ResourceLocation.tryParse(raw)
                : ResourceLocation.tryBuild(DEFAULT_NAMESPACE, raw);
        return rl == null ? null : new StageId(rl);
    }

    /** The id as a resource location. */
    public ResourceLocation getResourceLocation() {
        return id;
    }

    /** The path, e.g. "age_0". */
    public String getPath() {
        return id.getPath();
    }

    /** The namespace. */
    public String getNamespace() {
        return id.getNamespace();
    }

    /** True in the default namespace. */
    public boolean isDefaultNamespace() {
        return DEFAULT_NAMESPACE.equals(id.getNamespace());
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
