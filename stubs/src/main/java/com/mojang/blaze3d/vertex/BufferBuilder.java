// Stand-in for Mojang's BufferBuilder: here it counts the vertices it is given and keeps none.
package com.mojang.blaze3d.vertex;

import org.jetbrains.annotations.Nullable;

/** A vertex sink for one draw; the stand-in drops the data and counts vertices. */
public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private int vertices;

    /** A builder for a draw mode and vertex format. */
    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices++;
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer setOverlay(int overlay) {
        return this;
    }

    @Override
    public VertexConsumer setLight(int light) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    /** The finished mesh, or null when no vertex was added. */
    @Nullable
    public MeshData build() {
        if (vertices == 0) {
            return null;
        }
        MeshData mesh = new MeshData(mode, format, vertices);
        vertices = 0;
        return mesh;
    }
}
