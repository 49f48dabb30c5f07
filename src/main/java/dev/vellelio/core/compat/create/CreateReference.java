/*
 * Reads the live state of the block entity at a position and formats it as text. For a Create
 * fluid tank it reports the controller's boiler data. For a kinetic block entity it reports speed,
 * stress, capacity and overstress, followed by AlternatorFuel's source trace. Anything else gives
 * null. The tank check comes first.
 */
package dev.vellelio.core.compat.create;

import com.simibubi.create.content.fluids.tank.BoilerData;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Create's own numbers for a boiler or kinetic block entity, read live from its fields;
 * null for anything else.
 */
public final class CreateReference {

    private CreateReference() {}

    @Nullable
    public static String probe(ServerLevel level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof FluidTankBlockEntity tank) {
            // In a multi-block tank the boiler data lives on the controller, so that is where it
            // is read.
            FluidTankBlockEntity c = tank.getControllerBE();
            if (c == null) {
                return "fluid tank without controller";
            }
            BoilerData b = c.boiler;
            int size = c.getTotalTankSize();
            // The level shown is activeHeat capped by both the size limit and the water limit. For
            // example, active heat 6 with a size limit of 4 and a water limit of 9 gives level 4.
            // The heat column shows 1 whenever the boiler is passive.
            return String.format(Locale.ROOT,
                    "boiler: level %d (size %d, water %d, heat %d), active heat %d, passive %s, water supply %.1f mB/t, engines %d, tank %d blocks, %d mB",
                    Math.min(b.activeHeat, Math.min(b.getMaxHeatLevelForBoilerSize(size),
                            b.getMaxHeatLevelForWaterSupply())),
                    b.getMaxHeatLevelForBoilerSize(size), b.getMaxHeatLevelForWaterSupply(),
                    b.passiveHeat ? 1 : b.activeHeat, b.activeHeat, b.passiveHeat, b.waterSupply,
                    b.attachedEngines, size, c.getTankInventory().getFluidAmount());
        }
        if (be instanceof KineticBlockEntity k) {
            // The block entity here is already known to be kinetic, so describe returns its full
            // trace rather than null.
            String share = AlternatorFuel.describe(level, pos);
            return String.format(Locale.ROOT,
                    "speed %.1f rpm, stress applied %.1f, capacity added %.1f, overstressed %s; %s",
                    k.getSpeed(), k.calculateStressApplied(), k.calculateAddedStressCapacity(),
                    k.isOverStressed(), share);
        }
        // Reached for an empty position or any other block entity type.
        return null;
    }
}
