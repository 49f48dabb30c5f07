package dev.vellelio.core.compat.create;

import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.content.kinetics.KineticNetwork;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.steamEngine.PoweredShaftBlockEntity;
import com.simibubi.create.content.kinetics.steamEngine.SteamEngineBlockEntity;

import dev.vellelio.core.balance.FuelShare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The fuelled share of a kinetic network's capacity. Diesel generator sources are recognised
 * by package name; steam engines count as fuelled while their boiler has active heat.
 */
public final class AlternatorFuel {

    private static final String DIESEL_PACKAGE = "com.jesz.createdieselgenerators.";

    /** Keyed by network id: {game time, share as float bits}. */
    private static final Map<Long, long[]> CACHE = new HashMap<>();

    private AlternatorFuel() {}

    /**
     * The fuelled share of this block entity's network, cached per network per game tick;
     * 0 on the client or without a network.
     */
    public static float share(KineticBlockEntity be) {
        Level level = be.getLevel();
        // The cache is only reached on the server side. Without a network, 0 is returned and
        // nothing is cached.
        if (level == null || level.isClientSide() || !be.hasNetwork()) {
            return 0.0F;
        }
        long now = level.getGameTime();
        Long id = be.network;
        long[] hit = CACHE.get(id);
        // Valid only within the same game tick, so a network's share is computed at most once per
        // tick.
        if (hit != null && hit[0] == now) {
            // The stored long holds int bits, e.g. 0.5F as 0x3F000000; narrowing back recovers
            // them exactly.
            return Float.intBitsToFloat((int) hit[1]);
        }
        KineticNetwork net = be.getOrCreateNetwork();
        float share = net == null ? 0.0F : share(net);
        // Bounds memory: ids of vanished networks would otherwise accumulate. Later calls just
        // recompute.
        if (CACHE.size() > 4096) {
            CACHE.clear();
        }
        CACHE.put(id, new long[] {now, Float.floatToIntBits(share)});
        return share;
    }

    /** Each source's absolute capacity and fuel state, combined by {@link FuelShare}. */
    private static float share(KineticNetwork net) {
        // The copy fixes the index order for both arrays. A source missing from the map counts as
        // capacity 0.
        List<KineticBlockEntity> sources = new ArrayList<>(net.sources.keySet());
        float[] capacity = new float[sources.size()];
        boolean[] fuelled = new boolean[sources.size()];
        for (int i = 0; i < sources.size(); i++) {
            KineticBlockEntity s = sources.get(i);
            capacity[i] = net.sources.containsKey(s)
                    ? Math.abs(net.getActualCapacityOf(s)) : 0.0F;
            fuelled[i] = fuelled(s);
        }
        return FuelShare.share(capacity, fuelled);
    }

    /** A readable trace of the network's sources and fuelled share; null if no kinetic block entity. */
    public static String describe(Level level, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof KineticBlockEntity be)) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        out.append(BuiltInRegistries.BLOCK.getKey(be.getBlockState().getBlock()))
                .append(" at ").append(pos.toShortString())
                .append(", speed ").append(be.getSpeed());
        if (!be.hasNetwork()) {
            return out.append(", no network").toString();
        }
        KineticNetwork network = be.getOrCreateNetwork();
        for (KineticBlockEntity s : new ArrayList<>(network.sources.keySet())) {
            out.append("; source ")
                    .append(BuiltInRegistries.BLOCK.getKey(s.getBlockState().getBlock()))
                    .append(" capacity ")
                    .append(network.sources.containsKey(s)
                            ? Math.abs(network.getActualCapacityOf(s)) : 0.0F)
                    .append(fuelled(s) ? " fuelled" : " not fuelled");
        }
        // Recomputed here, bypassing the per-tick cache.
        return out.append("; fuelled share ").append(share(network)).toString();
    }

    public static boolean fuelled(KineticBlockEntity source) {
        if (source.getClass().getName().startsWith(DIESEL_PACKAGE)) {
            return true; // diesel generator sources always count as fuelled
        }
        if (!(source instanceof PoweredShaftBlockEntity shaft) || shaft.enginePos == null
                || source.getLevel() == null) {
            return false;
        }
        BlockEntity engine = source.getLevel().getBlockEntity(
                shaft.getBlockPos().subtract(shaft.enginePos));
        if (!(engine instanceof SteamEngineBlockEntity steam)) {
            return false;
        }
        FluidTankBlockEntity tank = steam.getTank();
        if (tank == null) {
            return false;
        }
        FluidTankBlockEntity boiler = tank.getControllerBE();
        // A tank without a controller is treated as its own controller.
        if (boiler == null) {
            boiler = tank;
        }
        // Only active heat counts; passive heat alone leaves the engine unfuelled.
        return boiler.boiler != null && boiler.boiler.activeHeat > 0;
    }
}
