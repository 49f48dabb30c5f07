package dev.vellelio.core.client.immersion;

import dev.vellelio.core.compat.apothic.AttributesPanel;
import dev.vellelio.core.compat.curios.CuriosKey;
import dev.vellelio.core.immersion.InventoryButtons;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Removes the inventory buttons, and blocks their screens and keys, while the player's age
 * does not allow them.
 */
@EventBusSubscriber(modid = "vellelio", value = Dist.CLIENT)
public final class InventoryButtonGate {
    private InventoryButtonGate() {}

    public static boolean shown() {
        final LocalPlayer p = Minecraft.getInstance().player;
        // Creative players always pass the creative flag to the rule.
        return InventoryButtons.shown(ClientAgeStatus.get().inventoryButtons(), p != null && p.isCreative());
    }

    /** Keeps the attributes panel closed while the buttons are hidden. */
    @SubscribeEvent
    public static void initPre(final ScreenEvent.Init.Pre event) {
        // Runs before the screen builds its widgets, so the panel is already closed when they are
        // created.
        if (event.getScreen() instanceof InventoryScreen && !shown()) AttributesPanel.keepClosed();
    }

    /**
     * LOWEST priority runs this after other mods' Init.Post handlers, so the buttons they add are
     * there to be removed.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void initPost(final ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof InventoryScreen)) return;

        if (!shown()) {
            // Matches are collected first. Removing while iterating the listener list would
            // disturb the loop.
            final List<GuiEventListener> gone = new ArrayList<>();
            for (final GuiEventListener l : event.getListenersList())
                if (InventoryButtons.removed(l.getClass().getName())) gone.add(l);

            for (final GuiEventListener l : gone) event.removeListener(l);
        }
    }

    /** Drains the Curios key while the buttons are hidden. */
    @SubscribeEvent
    public static void tick(final ClientTickEvent.Pre event) {
        // Presses are drained every tick while hidden, so they cannot open the Curios screen
        // later. Draining happens only with a player present.
        if (Minecraft.getInstance().player != null && !shown()) CuriosKey.drain();
    }

    /** Cancels blocked screens while the buttons are hidden and closes any open menu. */
    @SubscribeEvent
    public static void opening(final ScreenEvent.Opening event) {
        // Screens that are not blocked, and any screen while the buttons are shown, open normally.
        if (event.getNewScreen() == null
                || !InventoryButtons.screenBlocked(event.getNewScreen().getClass().getName()) || shown()) return;

        event.setCanceled(true);
        // A menu may already be open behind the cancelled screen, so it is closed on both sides.
        closeOpenMenu();
    }

    /**
     * Tells the server the open menu is closed and falls back to the player's inventory menu.
     */
    static void closeOpenMenu() {
        final LocalPlayer p = Minecraft.getInstance().player;
        // The player's own inventory menu is never closed.
        if (p != null && p.containerMenu != p.inventoryMenu) {
            // The packet carries the closing menu's id, so it is sent before containerMenu is
            // replaced.
            p.connection.send(new ServerboundContainerClosePacket(p.containerMenu.containerId));
            p.containerMenu = p.inventoryMenu;
        }
    }
}
