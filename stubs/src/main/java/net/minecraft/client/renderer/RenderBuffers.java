// Stand-in for Minecraft's RenderBuffers: the buffers a frame is drawn into.
package net.minecraft.client.renderer;

/** The frame's buffer sources. */
public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    /** The main buffer source. */
    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }
}
