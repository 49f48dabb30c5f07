// Stand-in for Mojang's VertexFormat: here a named format without elements.
package com.mojang.blaze3d.vertex;

/** The layout of one vertex. */
public class VertexFormat {
    private final String name;

    VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "VertexFormat[" + name + "]";
    }

    /** How vertices are assembled into primitives. */
    public enum Mode {
        LINES,
        TRIANGLES,
        TRIANGLE_STRIP,
        QUADS
    }
}
