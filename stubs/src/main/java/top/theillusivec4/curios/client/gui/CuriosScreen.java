// Stand-in for Curios' CuriosScreen: the Curios inventory screen (nothing is drawn).
package top.theillusivec4.curios.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import top.theillusivec4.curios.common.inventory.container.CuriosContainer;

/** The Curios screen (a mixin target of the tree). */
public class CuriosScreen extends EffectRenderingInventoryScreen<CuriosContainer> {
    private ImageButton recipeBookButton;

    public CuriosScreen(CuriosContainer menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, titleLabelX, titleLabelY, 0x404040, false);
    }

    /**
     * Draws no background, unlike Curios, which draws the inventory texture and its slot panels.
     */
    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }
}
