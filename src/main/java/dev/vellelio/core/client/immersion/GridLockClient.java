package dev.vellelio.core.client.immersion;

import dev.vellelio.core.hardship.GridLockService;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.inventory.RecipeBookType;

/**
 * The client half of the craft grid lock. The rule is in {@link GridLockService}; this
 * paints over the locked area and closes the crafting recipe book while locked.
 */
public final class GridLockClient {
    // Covered area on the inventory panel, relative to the panel's top-left
    public static final int X0 = 97, Y0 = 17, X1 = 171, Y1 = 53;
    /**
     * The top byte is alpha, and 0xFF makes the fill fully opaque so the grid underneath does not
     * show.
     */
    public static final int BACKGROUND = 0xFFC6C6C6;

    private GridLockClient() {}

    public static boolean locked() {
        final Minecraft mc = Minecraft.getInstance();
        return mc.player != null && GridLockService.locked(mc.player);
    }

    /** Fills the covered area with a flat background colour. */
    public static void paintOver(final GuiGraphics g, final int left, final int top) {
        // Corners are absolute. With the panel at left 100 and top 50, this fills x 197 to 271 and
        // y 67 to 103, an area 74 by 36.
        g.fill(left + X0, top + Y0, left + X1, top + Y1, BACKGROUND);
    }

    /** Closes the crafting recipe book while the grid is locked. */
    public static void closeRecipeBook() {
        final Minecraft mc = Minecraft.getInstance();
        // This only closes the book and never reopens it when the lock lifts.
        if (mc.player != null && locked())
            mc.player.getRecipeBook().setOpen(RecipeBookType.CRAFTING, false);
    }
}
