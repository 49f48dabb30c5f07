// Stand-in for FTB Library's ModalPanel: a panel shown over a screen.
package dev.ftb.mods.ftblibrary.ui;

/** A modal panel. */
public abstract class ModalPanel extends Panel {
    public ModalPanel(Panel parent) {
        super(parent);
    }
}
