// Stand-in for TFC's IngameOverlays: TFC's HUD (a mixin target of the tree; nothing is drawn).
package net.dries007.tfc.client;

import net.dries007.tfc.common.player.IPlayerInfo;
import net.minecraft.client.gui.GuiGraphics;

/** HUD overlays. */
public final class IngameOverlays {
    private IngameOverlays() {
    }

    /** The health bar scaled by the health modifier; returns the maximum health shown. */
    public static float renderHealthBar(GuiGraphics graphics, IPlayerInfo info, float maxHealth) {
        return maxHealth * info.getHealthModifier();
    }
}
