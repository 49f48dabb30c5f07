package dev.vellelio.core.client.immersion;

import dev.vellelio.core.compat.journeymap.JourneyMapBridge;
import dev.vellelio.core.immersion.MapGate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Client half of the map gate: while the map is locked, JourneyMap's keys are drained, its minimap is switched off
 * and its screens are blocked; a minimap turned off here is switched back on once the map opens.
 */
@EventBusSubscriber(modid = "vellelio", value = Dist.CLIENT)
public final class MapGateClient {

    /** The minimap was turned off by {@link #tick} and must be restored once the map opens. */
    private static boolean closedByGate;

    private MapGateClient() {}

    /** True when the map is open to the local player. */
    public static boolean open() {
        LocalPlayer p = Minecraft.getInstance().player;
        // With no player the map is judged as for a non-creative player.
        return MapGate.open(ClientAgeStatus.get().map(), p != null && p.isCreative());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void tick(ClientTickEvent.Pre event) {
        // Without a player or JourneyMap nothing is drained, switched or recorded.
        if (Minecraft.getInstance().player == null || !JourneyMapBridge.loaded()) return;

        boolean open = open();
        if (!open) JourneyMapBridge.drainKeys(); // swallow JourneyMap's key presses while the map is locked
        Boolean now = JourneyMapBridge.minimapEnabled();
        // Null means the minimap state could not be read; closedByGate is left as it was.
        if (now == null) return;
        Boolean set = MapGate.minimapTarget(open, now, closedByGate);
        // closedByGate changes only when the switch succeeds, so a failed switch-off is tried
        // again next tick.
        if (set != null && JourneyMapBridge.setMinimap(set)) {
            closedByGate = !set;
        } else if (open) {
            // The player may have switched the minimap by hand while the map is open: that is their call, not ours.
            closedByGate = false;
        }
    }

    @SubscribeEvent
    public static void opening(ScreenEvent.Opening event) {
        if (event.getNewScreen() == null || !JourneyMapBridge.loaded()) return;
        String cls = event.getNewScreen().getClass().getName();
        // Only JourneyMap's screens are gated here.
        if (!cls.startsWith("journeymap.")) return;
        // Opening the fullscreen map marks JourneyMap's splash as viewed.
        if ("journeymap.client.ui.fullscreen.Fullscreen".equals(cls)) JourneyMapBridge.markSplashViewed();
        // The splash is marked even when the screen is then blocked. open() is evaluated afresh
        // for each screen.
        if (MapGate.screenBlocked(cls, open())) event.setCanceled(true);
    }
}
