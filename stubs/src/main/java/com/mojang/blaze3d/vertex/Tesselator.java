// Stand-in for Mojang's Tesselator: hands out buffer builders for immediate draws.
package com.mojang.blaze3d.vertex;

/** The shared builder source for immediate-mode drawing. */
public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();

    /** The shared instance. */
    public static Tesselator getInstance() {
        return INSTANCE;
    }

    /** Starts a new buffer for a draw mode and vertex format. */
    public BufferBuilder begin(VertexFormat.Mode mode, VertexFormat format) {
        return new BufferBuilder(mode, format);
    }
}
