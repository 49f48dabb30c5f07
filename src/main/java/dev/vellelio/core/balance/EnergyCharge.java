package dev.vellelio.core.balance;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Timed charge lines: each feeds a fixed FE per tick into a block's energy
 *  storage until it expires. */
public final class EnergyCharge {

    /**
     * until is a server tick count, compared against getTickCount().
     */
    private record Line(ResourceKey<Level> dimension, BlockPos pos, int fePerTick, long until) {}

    /**
     * Every access is guarded by synchronizing on this list.
     */
    private static final List<Line> LINES = new ArrayList<>();

    private EnergyCharge() {}

    public static void register(IEventBus bus) {
        bus.addListener(EnergyCharge::onTick);
    }

    /** Charges the block at {@code pos} with {@code fePerTick} FE each tick for
     *  {@code seconds}, replacing any line already charging it. */
    public static void start(ServerLevel level, BlockPos pos, int fePerTick, int seconds) {
        synchronized (LINES) {
            // At most one line per position and dimension; a new start replaces the old one.
            LINES.removeIf(l -> l.dimension() == level.dimension() && l.pos().equals(pos));
            LINES.add(new Line(level.dimension(), pos.immutable(), fePerTick,
                    level.getServer().getTickCount() + seconds * 20L));
        }
    }

    private static void onTick(ServerTickEvent.Post event) {
        synchronized (LINES) {
            if (LINES.isEmpty()) return;
            long now = event.getServer().getTickCount();
            // Removed only once now passes until, so the tick equal to until still charges.
            LINES.removeIf(l -> now > l.until());

            for (Line l : LINES) {
                ServerLevel level = event.getServer().getLevel(l.dimension());
                // Time keeps running while the level or position is not loaded; those ticks are
                // not charged later.
                if (level == null || !level.isLoaded(l.pos())) continue;
                // Unsided storage first, else the first side that can receive.
                net.neoforged.neoforge.energy.IEnergyStorage e =
                        level.getCapability(net.neoforged.neoforge.capabilities.Capabilities.EnergyStorage.BLOCK, l.pos(), null);
                for (var d : net.minecraft.core.Direction.values()) {
                    if (e != null && e.canReceive()) break;
                    e = level.getCapability(net.neoforged.neoforge.capabilities.Capabilities.EnergyStorage.BLOCK, l.pos(), d);
                }
                // Accepted FE is not tracked; a full storage keeps its line until expiry.
                if (e != null) e.receiveEnergy(l.fePerTick(), false);
            }
        }
    }
}
