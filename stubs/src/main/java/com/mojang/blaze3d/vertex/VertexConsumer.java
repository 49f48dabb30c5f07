// Stand-in for Mojang's VertexConsumer: the sink of vertex data.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Receives vertices one element at a time. */
public interface VertexConsumer {
    /** Starts a vertex at a position. */
    VertexConsumer addVertex(float x, float y, float z);

    /** Sets the colour of the current vertex from 0..255 components. */
    VertexConsumer setColor(int red, int green, int blue, int alpha);

    /** Sets the texture coordinates of the current vertex. */
    VertexConsumer setUv(float u, float v);

    /** Sets the packed overlay of the current vertex. */
    VertexConsumer setOverlay(int overlay);

    /** Sets the packed light of the current vertex. */
    VertexConsumer setLight(int light);

    /** Sets the normal of the current vertex. */
    VertexConsumer setNormal(float x, float y, float z);

    /** Starts a vertex at a position transformed by a matrix. */
    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f v = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(v.x(), v.y(), v.z());
    }

    /** Starts a vertex at a position transformed by a pose. */
    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        return addVertex(pose.pose(), x, y, z);
    }

    /** Sets the colour of the current vertex from a packed ARGB value. */
    default VertexConsumer setColor(int argb) {
        return setColor(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24);
    }

    /** Sets the normal of the current vertex, transformed by a pose's normal matrix. */
    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f n = pose.normal().transform(new Vector3f(x, y, z));
        return setNormal(n.x(), n.y(), n.z());
    }
}
