package dev.vellelio.core.compat.tfc;

import dev.vellelio.core.immersion.ImmersionService;
import dev.vellelio.core.immersion.InventoryTab;

import net.dries007.tfc.client.screen.button.PlayerInventoryTabButton;
import net.minecraft.server.level.ServerPlayer;

/** Maps TFC's built-in inventory tabs onto {@link InventoryTab}. */
public final class TfcTabs {

    private TfcTabs() {}

    /** The inventory tab a TFC button stands for; null for TFC's own vanilla Inventory button. */
    public static InventoryTab of(PlayerInventoryTabButton.Tab tab) {
        // The switch names every constant and has no default. A tab TFC adds later fails to
        // compile here, or throws at run time against a newer TFC.
        return switch (tab) {
            case INVENTORY -> null;
            case CALENDAR -> InventoryTab.CALENDAR;
            case NUTRITION -> InventoryTab.NUTRITION;
            case CLIMATE -> InventoryTab.CLIMATE;
            case BOOK -> InventoryTab.FIELD_GUIDE;
        };
    }

    /** Whether the server's current status grants {@code tab}; ungated tabs are always allowed. */
    public static boolean allowed(ServerPlayer player, PlayerInventoryTabButton.Tab tab) {
        InventoryTab gated = of(tab);
        // The check reads the server-wide status, not one per player; the player only supplies the
        // server.
        return gated == null || ImmersionService.status(player.server).tabs().contains(gated);
    }
}
