// Stand-in for Minecraft's Gui: the HUD, here keeping the title it was asked to show.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** The in-game HUD. */
public class Gui {
    @Nullable
    private Component title;
    @Nullable
    private Component subtitle;
    private int fadeIn;
    private int stay;
    private int fadeOut;

    /** Sets the title timings in ticks. */
    public void setTimes(int fadeIn, int stay, int fadeOut) {
        this.fadeIn = fadeIn;
        this.stay = stay;
        this.fadeOut = fadeOut;
    }

    /** Shows a title. */
    public void setTitle(Component title) {
        this.title = title;
    }

    /** Sets the subtitle shown with the next title. */
    public void setSubtitle(Component subtitle) {
        this.subtitle = subtitle;
    }

    /** The title last shown, or null. */
    @Nullable
    public Component getTitle() {
        return title;
    }

    /** The subtitle last set, or null. */
    @Nullable
    public Component getSubtitle() {
        return subtitle;
    }
}
