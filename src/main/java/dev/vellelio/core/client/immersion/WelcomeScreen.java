/*
 * Shows a paused welcome screen with three translated text panels and two buttons below them: one
 * opens the quest book, the other closes the screen. init decides the layout from the window size,
 * storing panel width, stacked mode and top edge, which panelsHeight and render reuse. body wraps
 * the text at panelWidth, so init must set panelWidth before it calls panelsHeight.
 */
package dev.vellelio.core.client.immersion;

import dev.vellelio.core.compat.ftbquests.FtbQuestsScreens;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Welcome screen: three text panels, side by side or stacked on narrow windows, and buttons to open the quest book or
 * close the screen.
 */
public final class WelcomeScreen extends Screen {

    /**
     * Gap between panels in both layouts.
     */
    private static final int PANEL_GAP = 10;
    /** Widest a panel gets when the panels sit side by side. */
    private static final int MAX_PANEL_WIDTH = 150;

    /**
     * Panel ids, used to build the keys "vellelio.welcome.<id>.heading" and ".text".
     */
    private static final String[] PANELS = {"ages", "path", "caelum"};

    private int panelWidth;
    private boolean stacked;
    private int panelsTop;

    public WelcomeScreen() {
        super(Component.translatable("vellelio.welcome.title"));
    }

    @Override
    protected void init() {
        // 20 px margin on each side.
        int usable = width - 40;
        stacked = usable < 350;
        // At width 400, usable is 360, so the panels sit side by side with width min(150, 340/3) =
        // 113. At width 300, usable is 260, so they are stacked at width 260.
        panelWidth = stacked ? Math.min(usable, 260) : Math.min(MAX_PANEL_WIDTH, (usable - 2 * PANEL_GAP) / 3);
        // At least 36, so the title drawn 24 above the panels stays on screen.
        panelsTop = Math.max(36, height / 6);
        // 16 below the panels but at least 28 from the bottom, so tall stacked panels can run
        // under the buttons.
        int buttonsY = Math.min(height - 28, panelsTop + panelsHeight() + 16);

        addRenderableWidget(Button.builder(
                        Component.translatable("vellelio.welcome.open", questKeyName()),
                        b -> openQuests())
                .bounds(width / 2 - 154, buttonsY, 150, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("vellelio.welcome.close"), b -> onClose())
                .bounds(width / 2 + 4, buttonsY, 150, 20).build());
    }

    /** The key the player bound to the quest book, or "K" when it is unbound or missing. */
    static Component questKeyName() {
        for (KeyMapping k : Minecraft.getInstance().options.keyMappings) {
            if (k.getName().equals("key.ftbquests.quests") && !k.isUnbound()) return k.getTranslatedKeyMessage();
        }
        return Component.literal("K");
    }

    private void openQuests() {
        // Closing first keeps the close from acting on the quest screen opened next.
        onClose();
        FtbQuestsScreens.open();
    }

    /** Shared by measuring and drawing, so both agree on how tall a panel is. */
    private List<FormattedCharSequence> body(String panel) {
        Component text = Component.translatable("vellelio.welcome." + panel + ".text", questKeyName());
        // 6 px padding on each side, matching the x + 6 drawing offset.
        return font.split(text, panelWidth - 12);
    }

    private int panelHeight(String panel) {
        int lines = body(panel).size();
        // With lineHeight 9 and four body lines: 12 + 9 + 6 + 40 + 8 = 75.
        return 12 + font.lineHeight + 6 + lines * (font.lineHeight + 1) + 8;
    }

    private int panelsHeight() {
        if (!stacked) {
            int max = 0;
            for (String p : PANELS) max = Math.max(max, panelHeight(p));
            return max;
        }
        int sum = 0;
        for (String p : PANELS) sum += panelHeight(p) + PANEL_GAP;
        // The last panel has no gap after it. Heights 75, 60 and 80 give 245 - 10 = 235.
        return sum - PANEL_GAP;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);

        g.drawCenteredString(font,
                Component.translatable("vellelio.welcome.title").withStyle(ChatFormatting.GOLD),
                width / 2, panelsTop - 24, 0xFFFFFF);

        // Side by side they share one height; stacked, each is as tall as its own text needs.
        int sameHeight = stacked ? 0 : panelsHeight();
        // At width 400 with panels 113 wide, the row is 359 wide and starts at x = 20.
        int x0 = stacked ? (width - panelWidth) / 2 : (width - (3 * panelWidth + 2 * PANEL_GAP)) / 2;
        int y = panelsTop;

        for (int i = 0; i < PANELS.length; i++) {
            String p = PANELS[i];
            int x = stacked ? x0 : x0 + i * (panelWidth + PANEL_GAP);
            int top = stacked ? y : panelsTop;
            int h = stacked ? panelHeight(p) : sameHeight;

            g.fill(x, top, x + panelWidth, top + h, 0xB0140E08);
            g.fill(x, top, x + panelWidth, top + 1, 0xFFC8963C);

            g.drawString(font, Component.translatable("vellelio.welcome." + p + ".heading")
                            .withStyle(ChatFormatting.GOLD),
                    x + 6, top + 8, 0xFFFFFF, true);

            // The body starts below the heading, at the same offsets panelHeight counts.
            int ty = top + 8 + font.lineHeight + 6;
            for (var line : body(p)) {
                g.drawString(font, line, x + 6, ty, 0xE6DCC8, true);
                ty += font.lineHeight + 1;
            }

            // Only stacked panels move down: by their own height plus the gap.
            if (stacked) y += h + PANEL_GAP;
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Pauses the game in singleplayer while shown.
        return true;
    }
}
