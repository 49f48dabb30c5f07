// Stand-in for FTB Quests' ChapterPanel: the chapter list.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.Theme;

import net.minecraft.client.gui.GuiGraphics;

/** The chapter list of the book. */
public class ChapterPanel extends Panel {
    public ChapterPanel(QuestScreen screen) {
        super(screen);
    }

    @Override
    public void addWidgets() {
    }

    @Override
    public int getX() {
        return super.getX();
    }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        super.draw(graphics, theme, x, y, w, h);
    }
}
