// Stand-in for TFC's PlayerInventoryTabButton: a tab button beside the player inventory.
package net.dries007.tfc.client.screen.button;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** A tab button; its icon sits 3 pixels under its top. */
public class PlayerInventoryTabButton extends Button {
    /** The tabs, top to bottom; {@code yIn} is the offset from the inventory's top. */
    public enum Tab {
        INVENTORY(4),
        CALENDAR(27),
        NUTRITION(50),
        CLIMATE(73),
        BOOK(96);

        public static final Tab[] VALUES = values();

        public final int yIn;

        Tab(int yIn) {
            this.yIn = yIn;
        }
    }

    private final Tab tab;
    private int iconY;

    public PlayerInventoryTabButton(int guiLeft, int guiTop, Tab tab) {
        super(guiLeft + 176, guiTop + tab.yIn, 20, 22, Component.empty(), b -> {
        });
        this.tab = tab;
        this.iconY = guiTop + tab.yIn + 3;
    }

    public Tab getTab() {
        return tab;
    }

    public int getIconY() {
        return iconY;
    }
}
