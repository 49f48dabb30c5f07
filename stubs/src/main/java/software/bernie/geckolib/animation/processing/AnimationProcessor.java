// Stand-in for GeckoLib's AnimationProcessor: the bones of a model by name.
package software.bernie.geckolib.animation.processing;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/** Bone lookup. */
public class AnimationProcessor {
    private final Map<String, GeoBone> bones = new LinkedHashMap<>();

    /** Takes the bones of a baked model. */
    public void setActiveModel(BakedGeoModel model) {
        bones.clear();
        for (GeoBone b : model.topLevelBones()) add(b);
    }

    private void add(GeoBone bone) {
        bones.put(bone.getName(), bone);
        for (GeoBone c : bone.getChildBones()) add(c);
    }

    /** The bone of that name, or null. */
    @Nullable
    public GeoBone getBone(String name) {
        return bones.get(name);
    }
}
