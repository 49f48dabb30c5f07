package dev.vellelio.core.compat.tfc;

import dev.vellelio.core.immersion.InventoryTab;
import dev.vellelio.core.mixin.tfc.InventoryTabAccessor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.dries007.tfc.client.screen.button.PlayerInventoryTabButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * The client side of the TFC hooks.
 */
public final class TfcClient {

    private TfcClient() {}

    /** true when TFC is installed. */
    public static boolean available() {
        return ModList.get().isLoaded("tfc");
    }

    /**
     * Hides the TFC tab buttons the status does not grant and re-packs the remaining ones into a
     * contiguous column: the button at each index moves to the height of the tab with that index, so a removed
     * tab leaves no hole.
     */
    public static void applyTabs(ScreenEvent.Init.Post event, Set<InventoryTab> open) {
        Screen screen = event.getScreen();
        List<PlayerInventoryTabButton> kept = new ArrayList<>();
        // Iterate over a copy, because removeListener changes the screen's children while the loop
        // runs.
        for (GuiEventListener listener : List.copyOf(screen.children())) {
            if (listener instanceof PlayerInventoryTabButton b) {
                InventoryTab gated = TfcTabs.of(tab(b));
                // A button without a gate, TFC's own Inventory button, is always kept.
                if (gated == null || open.contains(gated)) {
                    kept.add(b);
                } else {
                    event.removeListener(b);
                }
            }
        }
        // Sorting by enum order keeps TFC's order, so the first kept tab takes slot 0.
        kept.sort(Comparator.comparingInt(b -> tab(b).ordinal()));
        for (int slot = 0; slot < kept.size(); slot++) {
            PlayerInventoryTabButton b = kept.get(slot);
            // Example: with CALENDAR hidden, the next kept tab moves up to CALENDAR's yIn. The
            // icon moves by the same dy so it stays on its button.
            int dy = PlayerInventoryTabButton.Tab.VALUES[slot].yIn - tab(b).yIn;
            if (dy != 0) {
                b.setY(b.getY() + dy);
                InventoryTabAccessor acc = (InventoryTabAccessor) b;
                acc.vellelio$setIconY(acc.vellelio$iconY() + dy);
            }
        }
    }

    private static PlayerInventoryTabButton.Tab tab(PlayerInventoryTabButton b) {
        return ((InventoryTabAccessor) b).vellelio$tab();
    }
}
