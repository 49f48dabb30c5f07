package dev.vellelio.core.compat.ie;

import blusunrize.immersiveengineering.api.excavator.ExcavatorHandler;
import blusunrize.immersiveengineering.api.excavator.MineralVein;
import blusunrize.immersiveengineering.common.IESaveData;

import dev.vellelio.core.VellelioCore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ColumnPos;
import net.minecraft.world.level.Level;

/**
 * Starfall's ore, given a footprint in Immersive Engineering's excavator map.
 *
 * <p>
 * The class is touched only with the mod loaded. It names IE's excavator
 * classes, and a class reference in a method fails at link time when the mod
 * is absent.
 *
 */
public final class StarfallVeins {

    public static final String MOD_ID = "immersiveengineering";

    private StarfallVeins() {}

    /** Whether an overworld vein of this mixture sits at these exact coordinates. */
    public static boolean present(int x, int z, ResourceLocation mix) {
        Collection<MineralVein> veins =
                ExcavatorHandler.getMineralVeinList().get(Level.OVERWORLD);
        // The scan holds the same monitor that remove and describe take.
        synchronized (ExcavatorHandler.getMineralVeinList()) {
            for (MineralVein v : veins) {
                // The match is on the exact column, not the vein's radius. A vein at 100, 100 with
                // radius 20 does not count at 101, 100.
                if (v.getPos().x() == x && v.getPos().z() == z && mix.equals(v.getMineralName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The vein at this column carries {@code mix}, added when not already there.
     *
     * @return whether a vein was added
     */
    public static boolean ensure(int x, int z, ResourceLocation mix, int radius) {
        // Repeat calls with the same column and mixture add nothing. A different mixture at the
        // same column adds a second vein.
        if (present(x, z, mix)) {
            return false;
        }
        ExcavatorHandler.addVein(
                Level.OVERWORLD,
                new MineralVein(new ColumnPos(x, z), mix, radius));
        // Marks IE's save data dirty so the new vein is written with it.
        IESaveData.markInstanceDirty();
        VellelioCore.LOGGER.info(
                "Starfall: excavator vein {} (radius {}) at {}, {}", mix, radius, x, z);
        return true;
    }

    /**
     * Removes every vein placed at this column, of any mixture.
     *
     * @return how many veins were removed
     */
    public static int remove(int x, int z) {
        // Matches are collected first and removed after the scan, because removing inside the loop
        // would change the collection being iterated.
        List<MineralVein> gone = new ArrayList<>();
        synchronized (ExcavatorHandler.getMineralVeinList()) {
            for (MineralVein v : ExcavatorHandler.getMineralVeinList().get(Level.OVERWORLD)) {
                if (v.getPos().x() == x && v.getPos().z() == z) {
                    gone.add(v);
                }
            }
            for (MineralVein v : gone) {
                ExcavatorHandler.getMineralVeinList().remove(Level.OVERWORLD, v);
            }
        }
        // Runs even when nothing matched, so the cache is reset and the data marked dirty on every
        // call.
        ExcavatorHandler.resetCache();
        IESaveData.markInstanceDirty();
        return gone.size();
    }

    /** The veins at this column, each named with its radius and depletion. */
    public static List<String> describe(int x, int z) {
        List<String> out = new ArrayList<>();
        synchronized (ExcavatorHandler.getMineralVeinList()) {
            for (MineralVein v : ExcavatorHandler.getMineralVeinList().get(Level.OVERWORLD)) {
                if (v.getPos().x() == x && v.getPos().z() == z) {
                    // Reads like "mix r20 depletion 0", one line per vein at the column.
                    out.add(v.getMineralName() + " r" + v.getRadius() + " depletion "
                            + v.getDepletion());
                }
            }
        }
        return out;
    }
}
