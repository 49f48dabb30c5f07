// Stand-in for FTB Library's VerticalSpaceWidget: an empty gap of some height.
package dev.ftb.mods.ftblibrary.ui;

/** A vertical gap. */
public class VerticalSpaceWidget extends Widget {
    public VerticalSpaceWidget(Panel parent, int height) {
        super(parent);
        setHeight(height);
    }
}
