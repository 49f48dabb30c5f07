// Stand-in for GeckoLib's GeoBone: one bone of a baked model.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/** A bone: name, parent, children and rotation (radians). */
public class GeoBone {
    private final String name;
    @Nullable
    private final GeoBone parent;
    private final List<GeoBone> children = new ArrayList<>();
    /**
     * This stub keeps only a bone's rotation, where GeckoLib's GeoBone also carries position,
     * scale, pivot, cubes and visibility.
     */
    private float rotX;
    private float rotY;
    private float rotZ;

    public GeoBone(@Nullable GeoBone parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public GeoBone getParent() {
        return parent;
    }

    public List<GeoBone> getChildBones() {
        return children;
    }

    public float getRotX() {
        return rotX;
    }

    public float getRotY() {
        return rotY;
    }

    public float getRotZ() {
        return rotZ;
    }

    public void setRotX(float value) {
        rotX = value;
    }

    public void setRotY(float value) {
        rotY = value;
    }

    public void setRotZ(float value) {
        rotZ = value;
    }
}
