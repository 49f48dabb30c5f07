// Stand-in for FTB Library's BlankPanel: a panel filled by whoever holds it.
package dev.ftb.mods.ftblibrary.ui;

/** A panel with no widgets of its own. */
public class BlankPanel extends Panel {
    public BlankPanel(Panel parent) {
        super(parent);
    }

    @Override
    public void addWidgets() {
    }
}
