// Stand-in for Mojang's Axis: rotations about the unit axes, built with JOML.
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A rotation axis that makes quaternions from angles. */
@FunctionalInterface
public interface Axis {
    /** The negative X axis. */
    Axis XN = a -> new Quaternionf().rotationX(-a);
    /** The positive X axis. */
    Axis XP = a -> new Quaternionf().rotationX(a);
    /** The negative Y axis. */
    Axis YN = a -> new Quaternionf().rotationY(-a);
    /** The positive Y axis. */
    Axis YP = a -> new Quaternionf().rotationY(a);
    /** The negative Z axis. */
    Axis ZN = a -> new Quaternionf().rotationZ(-a);
    /** The positive Z axis. */
    Axis ZP = a -> new Quaternionf().rotationZ(a);

    /** An axis along any direction. */
    static Axis of(Vector3f axis) {
        return a -> new Quaternionf().rotationAxis(a, axis);
    }

    /** The rotation by an angle in radians. */
    Quaternionf rotation(float radians);

    /** The rotation by an angle in degrees. */
    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
