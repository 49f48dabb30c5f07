/*
 * Connects Wayshrines to the game. It adds the data loader on each reload and turns sneaking
 * empty-hand clicks on a core into praying or taking the offering back. It reports positions
 * changed by breaks, entity placements and explosions to WayshrineService, and resets per-server
 * state at start and stop. register adds every listener and the BlessingIndex provider, so calling
 * it twice would add each one twice.
 */
package dev.vellelio.core.wayshrine;

import dev.vellelio.core.shrine.BlessingIndex;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Event wiring for Wayshrines. */
public final class WayshrineEvents {
    private WayshrineEvents() {}

    public static void register(IEventBus bus) {
        BlessingIndex.registerProvider(WayshrineService::sources);
        bus.addListener(WayshrineEvents::onReloadListeners);
        // Sneak-use with an empty main hand prays; high priority so it runs
        // before normal-priority listeners.
        bus.addListener(EventPriority.HIGH, WayshrineEvents::onRightClickBlock);
        // Sneak-attacking the core with an empty main hand takes the offering back.
        bus.addListener(WayshrineEvents::onLeftClickBlock);
        // broken and placed blocks are reported to the service
        bus.addListener(WayshrineEvents::onBreak);
        bus.addListener(WayshrineEvents::onPlace);
        bus.addListener(WayshrineEvents::onExplosion);
        // The pointer and the tutorial are reset per server.
        bus.addListener(WayshrineEvents::onServerStarted);
        bus.addListener(WayshrineEvents::onServerStopped);
        // Post fires after the server's own tick work, once per tick.
        bus.addListener((ServerTickEvent.Post e) -> WayshrineTutorial.tick(e.getServer()));
    }

    private static void onReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new WayshrineDataLoader());
    }

    private static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // RightClickBlock fires once per hand; the off-hand pass stops here, so each click prays
        // at most once.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!event.getEntity().isShiftKeyDown() || !event.getEntity().getMainHandItem().isEmpty()) return;
        if (!event.getLevel().getBlockState(event.getPos()).is(WayshrineRegistry.CORE.get())) return;
        // The client side makes no service call but still cancels below, so neither side runs the
        // core's normal use handling.
        if (event.getLevel() instanceof ServerLevel sl && event.getEntity() instanceof ServerPlayer sp) {
            WayshrineService.pray(sl, event.getPos(), sp);
        }
        // Cancelling with CONSUME counts the click as handled, so the held item and the block's
        // own use are not run.
        event.setCancellationResult(InteractionResult.CONSUME);
        event.setCanceled(true);
    }

    private static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Only START is handled, so the stop or abort that ends the same click is ignored.
        if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) return;
        if (!(event.getLevel() instanceof ServerLevel sl) || !(event.getEntity() instanceof ServerPlayer sp)) return;
        if (!sp.isShiftKeyDown() || !sp.getMainHandItem().isEmpty()) return;
        BlockPos pos = event.getPos();
        if (!sl.getBlockState(pos).is(WayshrineRegistry.CORE.get())) return;
        // Cancelled only when takeBack succeeds, so a sneaking punch with nothing to return still
        // breaks the block normally.
        if (WayshrineService.takeBack(sl, pos, sp)) {
            event.setCanceled(true);
        }
    }

    private static void onBreak(BlockEvent.BreakEvent event) {
        // A break already cancelled by an earlier listener leaves the block in place, so it is not
        // reported.
        if (event.isCanceled()) return;
        if (event.getLevel() instanceof ServerLevel sl) WayshrineService.onBlockChanged(sl, event.getPos());
    }

    private static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Reports every entity placement without checking what block was placed.
        if (event.getLevel() instanceof ServerLevel sl) WayshrineService.onBlockChanged(sl, event.getPos());
    }

    private static void onExplosion(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel sl)) return;
        // cores are spared; every other affected block is reported
        event.getAffectedBlocks().removeIf(pos -> sl.getBlockState(pos).is(WayshrineRegistry.CORE.get()));
        event.getAffectedBlocks().forEach(pos -> WayshrineService.onBlockChanged(sl, pos));
    }

    private static void onServerStarted(ServerStartedEvent event) {
        WayshrineTutorial.onServerStarted(event.getServer());
    }

    private static void onServerStopped(ServerStoppedEvent event) {
        // Static state is cleared on stop so it does not carry into the next server run in the
        // same game process.
        WayshrinePointer.clear();
        WayshrineTutorial.onServerStopped();
    }
}
