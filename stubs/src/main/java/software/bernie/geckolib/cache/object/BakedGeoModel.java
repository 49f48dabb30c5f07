// Stand-in for GeckoLib's BakedGeoModel: a model's top-level bones.
package software.bernie.geckolib.cache.object;

import java.util.List;

/** A baked model (the stand-in loads no geometry, so models are empty). */
public record BakedGeoModel(List<GeoBone> topLevelBones) {
    /** A model without bones. */
    public static final BakedGeoModel EMPTY = new BakedGeoModel(List.of());
}
