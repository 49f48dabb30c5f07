// Stand-in for Minecraft's MultiBufferSource: vertex consumers by render type; what they get is dropped.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** Hands out a vertex consumer per render type. */
public interface MultiBufferSource {
    /** The consumer for a render type. */
    VertexConsumer getBuffer(RenderType type);

    /** A buffer source whose batches are ended (drawn) explicitly. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new HashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return builders.computeIfAbsent(type, t -> new BufferBuilder(t.mode(), t.format()));
        }

        /** Draws every batch. */
        public void endBatch() {
            builders.clear();
        }

        /** Draws the batch of one render type. */
        public void endBatch(RenderType type) {
            builders.remove(type);
        }
    }
}
