// Stand-in for EMI's Widget: one element of a recipe page.
package dev.emi.emi.api.widget;

/** A placed page element; the stand-in keeps its position only (nothing is drawn). */
public abstract class Widget {
    protected final int x;
    protected final int y;

    protected Widget(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }
}
