// Stand-in for Mojang's PoseStack: a stack of model matrices, with real JOML maths.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A stack of poses (position matrix and normal matrix). */
public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    /** A stack holding one identity pose. */
    public PoseStack() {
        stack.addLast(new Pose(new Matrix4f(), new Matrix3f()));
    }

    /** Moves the current pose. */
    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    /** Moves the current pose. */
    public void translate(float x, float y, float z) {
        stack.getLast().pose.translate(x, y, z);
    }

    /** Scales the current pose. */
    public void scale(float x, float y, float z) {
        Pose p = stack.getLast();
        p.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0) {
                p.normal.scale(-1);
            }
            return;
        }
        p.normal.scale(1 / x, 1 / y, 1 / z);
    }

    /** Rotates the current pose. */
    public void mulPose(Quaternionf rotation) {
        Pose p = stack.getLast();
        p.pose.rotate(rotation);
        p.normal.rotate(rotation);
    }

    /** Multiplies the current pose by a matrix. */
    public void mulPose(Matrix4f matrix) {
        Pose p = stack.getLast();
        p.pose.mul(matrix);
        p.normal.mul(new Matrix3f(matrix).invert().transpose());
    }

    /** Saves a copy of the current pose on the stack. */
    public void pushPose() {
        Pose p = stack.getLast();
        stack.addLast(new Pose(new Matrix4f(p.pose), new Matrix3f(p.normal)));
    }

    /** Restores the pose saved by the matching {@link #pushPose()}. */
    public void popPose() {
        if (stack.size() <= 1) {
            throw new IllegalStateException("PoseStack underflow");
        }
        stack.removeLast();
    }

    /** The current pose. */
    public Pose last() {
        return stack.getLast();
    }

    /** One pose: the position matrix and its normal matrix. */
    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        /** The position matrix. */
        public Matrix4f pose() {
            return pose;
        }

        /** The normal matrix. */
        public Matrix3f normal() {
            return normal;
        }
    }
}
