// Stand-in for FTB Library's TextField: a block of text.
package dev.ftb.mods.ftblibrary.ui;

import net.minecraft.network.chat.Component;

/** Text in a panel; {@code rawText} is what it was built with. */
public class TextField extends Widget {
    private Component rawText = Component.empty();

    public TextField(Panel parent) {
        super(parent);
    }

    public TextField setText(Component text) {
        this.rawText = text;
        return this;
    }
}
