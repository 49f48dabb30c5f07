// Stand-in for Minecraft's BlockEntityRendererProvider: makes a block entity type's renderer.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Makes the renderer of a block entity type. */
@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    /** The renderer. */
    BlockEntityRenderer<T> create(Context context);

    /** What renderers are made with. */
    class Context {
        private final BlockRenderDispatcher blockRenderDispatcher;
        private final ItemRenderer itemRenderer;
        private final Font font;

        /** A context of the client's render parts. */
        public Context(BlockRenderDispatcher blockRenderDispatcher, ItemRenderer itemRenderer, Font font) {
            this.blockRenderDispatcher = blockRenderDispatcher;
            this.itemRenderer = itemRenderer;
            this.font = font;
        }

        /** The block renderer. */
        public BlockRenderDispatcher getBlockRenderDispatcher() {
            return blockRenderDispatcher;
        }

        /** The item renderer. */
        public ItemRenderer getItemRenderer() {
            return itemRenderer;
        }

        /** The font. */
        public Font getFont() {
            return font;
        }
    }
}
