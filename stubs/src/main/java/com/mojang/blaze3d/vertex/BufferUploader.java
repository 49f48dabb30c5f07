// Stand-in for Mojang's BufferUploader: drawing does nothing here.
package com.mojang.blaze3d.vertex;

/** Uploads built meshes to the GPU; the stand-in only frees them. */
public final class BufferUploader {
    private BufferUploader() {
    }

    /** Draws a mesh with the current shader (nothing is drawn) and frees it. */
    public static void drawWithShader(MeshData mesh) {
        mesh.close();
    }
}
