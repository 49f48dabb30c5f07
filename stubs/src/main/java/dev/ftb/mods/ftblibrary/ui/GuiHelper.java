// Stand-in for FTB Library's GuiHelper: drawing helpers (no drawing here).
package dev.ftb.mods.ftblibrary.ui;

import com.mojang.blaze3d.platform.Window;

/** Scissor helpers; nothing is drawn, so they only count depth. */
public final class GuiHelper {
    private static int depth;

    private GuiHelper() {
    }

    public static void pushScissor(Window window, int x, int y, int w, int h) {
        depth++;
    }

    public static void popScissor(Window window) {
        depth = Math.max(0, depth - 1);
    }
}
