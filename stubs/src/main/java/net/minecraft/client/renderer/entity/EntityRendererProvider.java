// Stand-in for Minecraft's EntityRendererProvider: makes an entity type's renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.entity.Entity;

/** Makes the renderer of an entity type. */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    /** The renderer. */
    EntityRenderer<T> create(Context context);

    /** What renderers are made with. */
    class Context {
        /**
         * Only four parts are held here; Minecraft's Context also holds others, such as the model
         * set and the resource manager.
         */
        private final EntityRenderDispatcher entityRenderDispatcher;
        private final ItemRenderer itemRenderer;
        private final BlockRenderDispatcher blockRenderDispatcher;
        private final Font font;

        /** A context of the client's render parts. */
        public Context(EntityRenderDispatcher entityRenderDispatcher, ItemRenderer itemRenderer,
                BlockRenderDispatcher blockRenderDispatcher, Font font) {
            this.entityRenderDispatcher = entityRenderDispatcher;
            this.itemRenderer = itemRenderer;
            this.blockRenderDispatcher = blockRenderDispatcher;
            this.font = font;
        }

        /** The entity render dispatcher. */
        public EntityRenderDispatcher getEntityRenderDispatcher() {
            return entityRenderDispatcher;
        }

        /** The item renderer. */
        public ItemRenderer getItemRenderer() {
            return itemRenderer;
        }

        /** The block renderer. */
        public BlockRenderDispatcher getBlockRenderDispatcher() {
            return blockRenderDispatcher;
        }

        /** The font. */
        public Font getFont() {
            return font;
        }
    }
}
