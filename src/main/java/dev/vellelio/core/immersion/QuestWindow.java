package dev.vellelio.core.immersion;

/**
 * Sizing and placement for the quest UI window.
 */
public final class QuestWindow {

    /** The smallest window size, in percent of the screen. */
    public static final int MIN_PERCENT = 50;

    /** Margin kept between a modal and the right/bottom screen edge. */
    public static final int MODAL_MARGIN = 10;

    public static final int FTB_SECTION_GAP = 6;
    public static final int MIN_SECTION_GAP = 2;

    public record Rect(int x, int y, int width, int height) {}

    private QuestWindow() {}

    /** 100, or {@code percent} limited to [50, 100) — a window is either that or fullscreen. */
    public static int effectivePercent(int percent) {
        // Zero, negative and 100-or-more all mean fullscreen. 30 becomes 50.
        if (percent <= 0 || percent >= 100) return 100;
        return Math.max(MIN_PERCENT, percent);
    }

    public static Rect rect(int guiWidth, int guiHeight, int percent) {
        int p = effectivePercent(percent);
        // Integer division floors. A 320-wide GUI at 75% gives w = 240 and x = 40.
        int w = guiWidth * p / 100;
        int h = guiHeight * p / 100;
        return new Rect((guiWidth - w) / 2, (guiHeight - h) / 2, w, h);
    }

    /**
     * Keeps a modal on the screen along one axis. A modal larger than the screen
     * is centred; otherwise its position is clamped into
     * {@code [0, screenSize - size - MODAL_MARGIN]}.
     */
    public static int modalPos(int pos, int size, int screenSize) {
        if (size > screenSize) {
            // floorDiv keeps the overhang even on both sides: a size of 300 on a 200 screen gives
            // -50.
            return Math.floorDiv(screenSize - size, 2);
        }
        // The margin applies only at the far edge. When size + margin exceeds the screen, this
        // yields 0.
        return Math.max(0, Math.min(pos, screenSize - size - MODAL_MARGIN));
    }

    /**
     * How many pixels to take off FTB Quests's section gap so it becomes
     * {@code paragraphGap}, clamped to [MIN_SECTION_GAP, FTB_SECTION_GAP]:
     * 6 gives no reduction, 2 gives the largest.
     */
    public static int sectionGapReduction(int paragraphGap) {
        // For example, 4 gives 2, 10 clamps to 6 and gives 0, and 0 clamps to 2 and gives 4.
        return FTB_SECTION_GAP - Math.clamp(paragraphGap, MIN_SECTION_GAP, FTB_SECTION_GAP);
    }
}
