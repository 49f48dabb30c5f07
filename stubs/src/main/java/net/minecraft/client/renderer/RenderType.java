// Stand-in for Minecraft's RenderType: a named vertex format, draw mode and state set; types are interned by name
// and texture so that equal requests give the same object.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

/** How a batch of vertices is drawn. */
public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
    }

    /** A render type made of state shards. */
    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    private static RenderType textured(String kind, ResourceLocation texture) {
        return TYPES.computeIfAbsent(kind + "[" + texture + "]",
                name -> new CompositeRenderType(name, DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS,
                        1536, true, true, CompositeState.builder().createCompositeState(true)));
    }

    /** Translucent entity model with a texture. */
    public static RenderType entityTranslucent(ResourceLocation texture) {
        return textured("entity_translucent", texture);
    }

    /** Translucent entity model with a texture, back faces culled. */
    public static RenderType entityTranslucentCull(ResourceLocation texture) {
        return textured("entity_translucent_cull", texture);
    }

    /** Translucent, self-lit entity model with a texture. */
    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return textured("entity_translucent_emissive", texture);
    }

    /** The vertex format. */
    public VertexFormat format() {
        return format;
    }

    /** The draw mode. */
    public VertexFormat.Mode mode() {
        return mode;
    }

    private static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {});
            this.state = state;
        }
    }

    /** The set of state shards of a render type. */
    public static final class CompositeState {
        private final RenderStateShard[] shards;
        private final boolean outline;

        private CompositeState(RenderStateShard[] shards, boolean outline) {
            this.shards = shards;
            this.outline = outline;
        }

        /** Starts a state set. */
        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }
    }

    /** Builds a {@link CompositeState}. */
    public static final class CompositeStateBuilder {
        private ShaderStateShard shader;
        private TransparencyStateShard transparency;
        private CullStateShard cull;
        private DepthTestStateShard depthTest;
        private WriteMaskStateShard writeMask;

        CompositeStateBuilder() {
        }

        /** Sets the shader. */
        public CompositeStateBuilder setShaderState(ShaderStateShard state) {
            this.shader = state;
            return this;
        }

        /** Sets the blend mode. */
        public CompositeStateBuilder setTransparencyState(TransparencyStateShard state) {
            this.transparency = state;
            return this;
        }

        /** Sets the culling. */
        public CompositeStateBuilder setCullState(CullStateShard state) {
            this.cull = state;
            return this;
        }

        /** Sets the depth test. */
        public CompositeStateBuilder setDepthTestState(DepthTestStateShard state) {
            this.depthTest = state;
            return this;
        }

        /** Sets the write mask. */
        public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard state) {
            this.writeMask = state;
            return this;
        }

        /** The state set; outline tells whether the type also draws into the outline buffer. */
        public CompositeState createCompositeState(boolean outline) {
            return new CompositeState(new RenderStateShard[] {shader, transparency, cull, depthTest, writeMask}, outline);
        }
    }
}
