// Stand-in for Minecraft's Button: a clickable widget running an action.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A push button. */
public class Button extends AbstractWidget {
    protected final OnPress onPress;

    /** A button with bounds, label and action. */
    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** Starts building a button. */
    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    /** Presses the button: runs its action when active. */
    public void onPress() {
        if (active && visible) {
            onPress.onPress(this);
        }
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** A button's action. */
    @FunctionalInterface
    public interface OnPress {
        /** Runs when the button is pressed. */
        void onPress(Button button);
    }

    /** Builds a button. */
    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** Sets position and size. */
        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** The button. */
        public Button build() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
