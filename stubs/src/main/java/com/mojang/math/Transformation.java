// Stand-in for Mojang's Transformation: translation, left rotation, scale, right rotation.
package com.mojang.math;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** An affine transformation as used by display entities and models. */
public final class Transformation {
    private final Vector3f translation;
    private final Quaternionf leftRotation;
    private final Vector3f scale;
    private final Quaternionf rightRotation;

    /** Builds one from its parts; null parts mean identity. */
    public Transformation(@Nullable Vector3f translation, @Nullable Quaternionf leftRotation,
            @Nullable Vector3f scale, @Nullable Quaternionf rightRotation) {
        this.translation = translation != null ? new Vector3f(translation) : new Vector3f();
        this.leftRotation = leftRotation != null ? new Quaternionf(leftRotation) : new Quaternionf();
        this.scale = scale != null ? new Vector3f(scale) : new Vector3f(1, 1, 1);
        this.rightRotation = rightRotation != null ? new Quaternionf(rightRotation) : new Quaternionf();
    }

    @Override
    public boolean equals(Object o) {
        // Unlike Minecraft, which compares the composed matrix, this compares the four parts.
        return o instanceof Transformation t && translation.equals(t.translation)
                && leftRotation.equals(t.leftRotation) && scale.equals(t.scale)
                && rightRotation.equals(t.rightRotation);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(translation, leftRotation, scale, rightRotation);
    }
}
