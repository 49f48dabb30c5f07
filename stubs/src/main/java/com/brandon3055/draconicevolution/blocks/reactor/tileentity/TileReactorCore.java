// Stand-in for Draconic Evolution's TileReactorCore: the reactor's state (no reaction is simulated).
package com.brandon3055.draconicevolution.blocks.reactor.tileentity;

import com.brandon3055.brandonscore.lib.datamanager.ManagedBool;
import com.brandon3055.brandonscore.lib.datamanager.ManagedDouble;
import com.brandon3055.brandonscore.lib.datamanager.ManagedEnum;
import com.brandon3055.brandonscore.lib.datamanager.ManagedLong;
import com.brandon3055.brandonscore.lib.datamanager.ManagedString;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The core: fuel, saturation, shield, temperature and state. */
public class TileReactorCore extends BlockEntity {
    /** The reactor's states. */
    public enum ReactorState {
        INVALID, COLD, WARMING_UP, RUNNING, STOPPING, COOLING, BEYOND_HOPE
    }

    public final ManagedEnum<ReactorState> reactorState = new ManagedEnum<>("reactor_state", ReactorState.INVALID);
    public final ManagedBool structureValid = new ManagedBool("structure_valid");
    public final ManagedString structureError = new ManagedString("structure_error");
    public final ManagedBool startupInitialized = new ManagedBool("startup_initialized");
    public final ManagedDouble reactableFuel = new ManagedDouble("reactable_fuel");
    public final ManagedDouble convertedFuel = new ManagedDouble("converted_fuel");
    public final ManagedDouble temperature = new ManagedDouble("temperature", 20D);
    public final ManagedLong saturation = new ManagedLong("saturation");
    public final ManagedLong maxSaturation = new ManagedLong("max_saturation");
    public final ManagedDouble shieldCharge = new ManagedDouble("shield_charge");
    public final ManagedDouble maxShieldCharge = new ManagedDouble("max_shield_charge");
    public final ManagedDouble generationRate = new ManagedDouble("generation_rate");
    public final ManagedLong fieldDrain = new ManagedLong("field_drain");
    public final ManagedDouble fuelUseRate = new ManagedDouble("fuel_use_rate");

    public TileReactorCore(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Checks the structure: a stabilizer on each horizontal side facing the core, within 16 blocks.
     * Sets {@link #structureValid} and {@link #structureError}, and the state to COLD when valid.
     */
    public void attemptInitialization() {
        if (getLevel() == null) return;
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            boolean found = false;
            for (int d = 1; d <= 16 && !found; d++) {
                BlockEntity be = getLevel().getBlockEntity(getBlockPos().relative(dir, d));
                found = be instanceof TileReactorComponent c && c.facing.get() == dir.getOpposite();
            }
            if (!found) {
                structureValid.set(false);
                structureError.set("no stabilizer " + dir.getName());
                return;
            }
        }
        structureValid.set(true);
        structureError.set("");
        if (reactorState.get() == ReactorState.INVALID) reactorState.set(ReactorState.COLD);
    }

    /** Feeds the containment field; returns the energy taken. */
    public long injectEnergy(long energy) {
        // Energy is taken whenever the structure is valid, whatever the reactor state, unlike
        // Draconic Evolution, where the core takes injected energy only while charging or running.
        // The full amount is returned even when the charge is clipped to maxShieldCharge; with a
        // zero maximum, as on a fresh tile, the charge stays at zero.
        if (!structureValid.get() || energy <= 0) return 0;
        shieldCharge.set(Math.min(maxShieldCharge.get(), shieldCharge.get() + energy));
        return energy;
    }
}
