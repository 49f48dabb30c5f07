// Stand-in for FTB Library's BaseScreen: a top-level panel shown in a vanilla screen.
package dev.ftb.mods.ftblibrary.ui;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/** A screen: sized to the window by default, with modal panels over it. */
public abstract class BaseScreen extends Panel {
    private final Deque<ModalPanel> modalPanels = new ArrayDeque<>();

    public BaseScreen() {
        super(null);
        setSize(176, 166);
    }

    @Override
    public BaseScreen getGui() {
        return this;
    }

    public Window getWindow() {
        return Minecraft.getInstance().getWindow();
    }

    /** Called when opened; false cancels. Centres the screen in the window. */
    public boolean onInit() {
        return true;
    }

    /** Centres this screen in the window. */
    public void initGui() {
        if (onInit()) {
            setPos((getWindow().getGuiScaledWidth() - width) / 2, (getWindow().getGuiScaledHeight() - height) / 2);
            refreshWidgets();
        }
    }

    /** Opens this screen. */
    public void openGui() {
        initGui();
        Minecraft.getInstance().setScreen(new ScreenWrapper(this));
    }

    /** Draws the darkened background; true when drawn. */
    public boolean drawDefaultBackground(GuiGraphics graphics) {
        return true;
    }

    /** Shows a modal panel, placed inside the screen. */
    public void pushModalPanel(ModalPanel panel) {
        panel.refreshWidgets();
        panel.setX(Math.max(0, Math.min(panel.getPosX(), width - panel.width)));
        panel.setY(Math.max(0, Math.min(panel.getPosY(), height - panel.height)));
        modalPanels.push(panel);
    }

    public void closeModalPanel() {
        modalPanels.poll();
    }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        super.draw(graphics, theme, x, y, w, h);
        for (ModalPanel p : modalPanels) p.draw(graphics, theme, p.getX(), p.getY(), p.width, p.height);
    }
}
