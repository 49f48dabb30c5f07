/*
 * Hands each received network payload to the client class that acts on it, unpacking fields where
 * that class wants only part of the payload; this class keeps no state of its own.
 */
package dev.vellelio.core.client;

import dev.vellelio.core.client.immersion.ImmersionClient;
import dev.vellelio.core.net.AgeStatusPayload;
import dev.vellelio.core.net.AgeTransitionPayload;
import dev.vellelio.core.net.ArkSyncPayload;
import dev.vellelio.core.net.ShrinePreviewPayload;
import dev.vellelio.core.net.StarfallStreakPayload;

/** Client-side bodies of the network payloads. */
public final class ClientPayloads {

    private ClientPayloads() {}

    public static void ceremony(AgeTransitionPayload payload) {
        CeremonyPlayer.start(payload);
    }

    public static void ageStatus(AgeStatusPayload payload) {
        ImmersionClient.onStatus(payload.status());
    }

    /**
     * Welcome takes no payload, so its message only signals the event.
     */
    public static void welcome() {
        ImmersionClient.onWelcome();
    }

    public static void starfall(StarfallStreakPayload payload) {
        SkyStreaks.start(payload);
    }

    public static void ark(ArkSyncPayload payload) {
        ArkClient.onSync(payload);
    }

    public static void preview(ShrinePreviewPayload payload) {
        // One payload type serves both cases: its clear flag chooses removing the current preview
        // over showing this one.
        if (payload.clear()) {
            PreviewBridge.clear();
        } else {
            PreviewBridge.show(payload);
        }
    }
}
