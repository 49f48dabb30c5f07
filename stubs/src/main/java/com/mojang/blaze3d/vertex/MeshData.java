// Stand-in for Mojang's MeshData: a built mesh, here only its vertex count.
package com.mojang.blaze3d.vertex;

/** A finished mesh ready to be drawn. */
public final class MeshData implements AutoCloseable {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final int vertexCount;

    MeshData(VertexFormat.Mode mode, VertexFormat format, int vertexCount) {
        this.mode = mode;
        this.format = format;
        this.vertexCount = vertexCount;
    }

    /** Frees the mesh. */
    @Override
    public void close() {
    }
}
