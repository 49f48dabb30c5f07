/*
 * Registers nine payload types on one versioned registrar during NeoForge's payload-registration
 * event, pairing each type id with its codec and handler.
 */
package dev.vellelio.core.net;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class VellelioNetwork {

    /**
     * Version string handed to the registrar; it covers all nine payloads below, so a change to
     * any of their wire formats goes together with a change here.
     */
    public static final String VERSION = "8";

    private VellelioNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // optional: 상대편에 이 채널이 없어도 연결을 허용.
        var registrar = event.registrar(VERSION).optional();
        // Each registration is playToClient, so these payloads travel only from server to client
        // and none has a server-side handler.
        registrar.playToClient(ReloadStatePayload.TYPE, ReloadStatePayload.STREAM_CODEC, ReloadStatePayload::handle);
        registrar.playToClient(AgeTransitionPayload.TYPE, AgeTransitionPayload.STREAM_CODEC, AgeTransitionPayload::handle);
        registrar.playToClient(ShrinePreviewPayload.TYPE, ShrinePreviewPayload.STREAM_CODEC, ShrinePreviewPayload::handle);
        registrar.playToClient(ShrineSyncPayload.TYPE, ShrineSyncPayload.STREAM_CODEC, ShrineSyncPayload::handle);
        registrar.playToClient(AgeStatusPayload.TYPE, AgeStatusPayload.STREAM_CODEC, AgeStatusPayload::handle);
        registrar.playToClient(WelcomePayload.TYPE, WelcomePayload.STREAM_CODEC, WelcomePayload::handle);
        registrar.playToClient(StarfallStreakPayload.TYPE, StarfallStreakPayload.STREAM_CODEC, StarfallStreakPayload::handle);
        registrar.playToClient(ArkSyncPayload.TYPE, ArkSyncPayload.STREAM_CODEC, ArkSyncPayload::handle);
        registrar.playToClient(LaunchFxPayload.TYPE, LaunchFxPayload.STREAM_CODEC, LaunchFxPayload::handle);
    }
}
