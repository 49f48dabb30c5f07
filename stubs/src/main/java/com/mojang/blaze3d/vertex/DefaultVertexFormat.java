// Stand-in for Mojang's DefaultVertexFormat: the vanilla vertex formats.
package com.mojang.blaze3d.vertex;

/** The vertex formats vanilla's shaders use. */
public final class DefaultVertexFormat {
    /** Position and colour. */
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");

    private DefaultVertexFormat() {
    }
}
