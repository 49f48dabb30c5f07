/*
 * Draws a storm rod menu's background from flat fills instead of a texture: a beveled panel, a
 * sunken frame behind each of the menu's slots, and an arrow pointing right.
 */
package dev.vellelio.core.client;

import dev.vellelio.core.sky.StormRodMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public final class StormRodScreen extends AbstractContainerScreen<StormRodMenu> {

    private static final int PANEL = 0xFFC6C6C6;
    private static final int LIGHT = 0xFFFFFFFF;
    private static final int DARK = 0xFF555555;
    private static final int SLOT = 0xFF8B8B8B;
    private static final int SLOT_DARK = 0xFF373737;

    public StormRodScreen(StormRodMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // The player inventory label sits 93 pixels down.
        this.imageWidth = 176;
        this.imageHeight = 186;
        this.inventoryLabelY = 93;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;

        // The light fill stops a pixel short, so the panel gets a light top-left edge and a dark
        // bottom-right edge.
        g.fill(x, y, x + imageWidth, y + imageHeight, DARK);
        g.fill(x, y, x + imageWidth - 1, y + imageHeight - 1, LIGHT);
        g.fill(x + 1, y + 1, x + imageWidth - 1, y + imageHeight - 1, PANEL);

        for (Slot s : menu.slots) {
            // Slot coordinates mark the 16-pixel item area, so the 18-pixel frame starts one pixel
            // up and left, with its edges reversed to look sunken.
            int sx = x + s.x - 1;
            int sy = y + s.y - 1;
            g.fill(sx, sy, sx + 18, sy + 18, LIGHT);
            g.fill(sx, sy, sx + 17, sy + 17, SLOT_DARK);
            g.fill(sx + 1, sy + 1, sx + 17, sy + 17, SLOT);
        }

        int ax = x + 8 + 72 + 2;
        int ay = y + 18 + 36 - 1;
        // A 6 by 2 shaft, then four columns shrinking from 8 to 2 pixels high that form the head.
        g.fill(ax, ay - 1, ax + 6, ay + 1, DARK);
        for (int i = 0; i < 4; i++) {
            g.fill(ax + 6 + i, ay - 4 + i, ax + 7 + i, ay + 4 - i, DARK);
        }
    }
}
