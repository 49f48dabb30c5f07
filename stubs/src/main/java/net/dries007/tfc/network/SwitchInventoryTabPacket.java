// Stand-in for TFC's SwitchInventoryTabPacket: a client asks to open one of the inventory tabs.
package net.dries007.tfc.network;

import net.dries007.tfc.client.screen.button.PlayerInventoryTabButton;
import net.minecraft.server.level.ServerPlayer;

/** The tab switch (a mixin target of the tree). */
public record SwitchInventoryTabPacket(PlayerInventoryTabButton.Tab tab) {
    /** On the server TFC opens the tab's menu; the stand-in has no menus to open. */
    public void handle(ServerPlayer player) {
    }
}
