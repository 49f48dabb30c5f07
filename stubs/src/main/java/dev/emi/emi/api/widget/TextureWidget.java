// Stand-in for EMI's TextureWidget.
package dev.emi.emi.api.widget;

import dev.emi.emi.api.render.EmiTexture;

/** A texture region on the page. */
public class TextureWidget extends Widget {
    private final EmiTexture texture;

    public TextureWidget(EmiTexture texture, int x, int y) {
        super(x, y);
        this.texture = texture;
    }

    public EmiTexture getTexture() {
        return texture;
    }
}
