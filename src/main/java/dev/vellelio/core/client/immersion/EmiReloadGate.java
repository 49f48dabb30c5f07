package dev.vellelio.core.client.immersion;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.immersion.AgeStatus;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RecipesUpdatedEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

/**
 * Holds EMI's reloads back while the Age status reports a reload pending, and
 * records which syncs (recipes, tags) arrived in that window. When the
 * pending flag clears:
 * <ul>
 *   <li>recipes synced but no tags → one {@code reloadTags};</li>
 *   <li>a reload was held back and no recipes synced → one {@code reload};</li>
 *   <li>otherwise nothing.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "vellelio", value = Dist.CLIENT)
public final class EmiReloadGate {

    private static boolean pending;
    /** A reload was declined while pending. */
    private static boolean heldBack;
    private static boolean recipesSeen;
    private static boolean tagsSeen;

    private EmiReloadGate() {
    }

    /** True = a reload is pending, so the caller should hold back; the
     *  request is remembered. */
    public static boolean holdBack() {
        // With no pending reload the caller goes ahead, and nothing is recorded.
        if (!pending) return false;
        heldBack = true;
        return true;
    }

    static void onStatus(AgeStatus next) {
        // Only the change into pending resets the flags. Repeated pending statuses keep what has
        // been recorded so far.
        if (next.reloadPending() && !pending) {
            pending = true;
            heldBack = false;
            recipesSeen = false;
            tagsSeen = false;
        } else if (!next.reloadPending() && pending) {
            pending = false;
            // Recipes synced without tags: only tags are reloaded. If both recipes and tags
            // synced, nothing is called here.
            if (recipesSeen && !tagsSeen) {
                if (EmiBridge.reloadTags()) {
                    VellelioCore.LOGGER.info(
                            "EMI reloads once after the Age swap (recipes synced, tags unchanged)");
                }
            } else if (heldBack && !recipesSeen) {
                EmiBridge.reload();
            }
            heldBack = false;
        }
    }

    /** Recorded only while a reload is pending. */
    @SubscribeEvent
    public static void recipes(RecipesUpdatedEvent event) {
        if (pending) recipesSeen = true;
    }

    /** Recorded only while a reload is pending, and only for tags sent by
     *  the server. */
    @SubscribeEvent
    public static void tags(TagsUpdatedEvent event) {
        if (pending && event.getUpdateCause()
                == TagsUpdatedEvent.UpdateCause.CLIENT_PACKET_RECEIVED) {
            tagsSeen = true;
        }
    }

    @SubscribeEvent
    public static void loggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Logging out during a window drops it. No reload fires afterwards, even if one was held
        // back.
        pending = false;
        heldBack = false;
        recipesSeen = false;
        tagsSeen = false;
    }
}
