/*
 * Wraps the Mekanism strict-energy handler of metered blocks so that energy moving through it is
 * limited by, and reported to, an EnergyMeter watch. register installs provide for every block
 * entity type; provide asks EnergyMeter for a watch on that block and side, fetches the block's
 * own handler inside EnergyMeter.unwrapped and wraps it in Metered. Metered passes reads and
 * setEnergy straight through, clamps inserts to the watch's source room and extracts to its own
 * room, both converted from FE to Joules. Only executed transfers are recorded, in FE; simulated
 * ones are clamped the same way but leave the watch untouched.
 */
package dev.vellelio.core.compat.mekanism;

import dev.vellelio.core.balance.EnergyMeter;

import mekanism.api.Action;
import mekanism.api.energy.IEnergyConversion;
import mekanism.api.energy.IEnergyConversionHelper;
import mekanism.api.energy.IStrictEnergyHandler;
import mekanism.common.capabilities.Capabilities;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Mekanism's sided STRICT_ENERGY capability, metered. Strict energy is in
 * Joules, and every amount passing through converts to the FE the meter
 * counts.
 */
public final class MekEnergyMeter {

    private MekEnergyMeter() {
    }

    public static void register(RegisterCapabilitiesEvent event) {
        BlockCapability<IStrictEnergyHandler, Direction> cap = Capabilities.STRICT_ENERGY.block();
        for (BlockEntityType<?> type : BuiltInRegistries.BLOCK_ENTITY_TYPE) {
            // Every registered type gets the provider, not only Mekanism ones; provide returns
            // null where there is no watch or no handler.
            event.registerBlockEntity(cap, type, MekEnergyMeter::provide);
        }
    }

    private static @Nullable IStrictEnergyHandler provide(BlockEntity be, @Nullable Direction side) {
        EnergyMeter.Watch w = EnergyMeter.watch(be, side);
        // With no watch for this block and side, no handler is offered.
        if (w == null) return null;
        BlockCapability<IStrictEnergyHandler, Direction> cap = Capabilities.STRICT_ENERGY.block();
        IStrictEnergyHandler own = EnergyMeter.unwrapped(
                () -> w.level().getCapability(cap, w.pos(), be.getBlockState(), be, side));
        // A null own handler also gives null, so a block without strict energy gains none from the
        // wrapper.
        return own == null ? null : new Metered(own, w);
    }

    static IEnergyConversion fe() {
        return IEnergyConversionHelper.INSTANCE.feConversion();
    }

    /** FE room to Joules the machine can take, saturating. */
    static long joules(long feRoom) {
        // Long.MAX_VALUE means unlimited room and is returned as is, so unlimited FE room stays
        // unlimited in Joules instead of passing through the conversion.
        return feRoom == Long.MAX_VALUE ? Long.MAX_VALUE : fe().convertFrom(feRoom);
    }

    static long feOf(long joules) {
        // Converts Joules actually moved back to FE, the unit the watch counts.
        return fe().convertTo(joules);
    }

    /** Clamps Joules to the watch's room both ways and meters what passes, in FE. */
    private static final class Metered implements IStrictEnergyHandler {

        private final IStrictEnergyHandler own;
        private final EnergyMeter.Watch w;

        Metered(IStrictEnergyHandler own, EnergyMeter.Watch w) {
            this.own = own;
            this.w = w;
        }

        @Override
        public int getEnergyContainerCount() {
            return own.getEnergyContainerCount();
        }

        @Override
        public long getEnergy(int container) {
            return own.getEnergy(container);
        }

        @Override
        public void setEnergy(int container, long energy) {
            own.setEnergy(container, energy);
        }

        @Override
        public long getMaxEnergy(int container) {
            return own.getMaxEnergy(container);
        }

        @Override
        public long getNeededEnergy(int container) {
            return own.getNeededEnergy(container);
        }

        @Override
        public long insertEnergy(int container, long amount, Action action) {
            // Example: a 1000 J offer with room worth 400 J gives allowed 400; if the handler
            // leaves 100, took is 300 and 700 is returned, the 600 never offered plus the 100
            // refused.
            long allowed = Math.min(amount, joules(w.sourceRoom()));
            long rest = own.insertEnergy(container, allowed, action);
            long took = allowed - rest;
            // Simulated inserts return the same numbers but are not recorded.
            if (action.execute()) w.took(feOf(took));
            return amount - took;
        }

        @Override
        public long insertEnergy(long amount, Action action) {
            // Same steps as the per-container overload, with the handler spreading the amount
            // across its containers.
            long allowed = Math.min(amount, joules(w.sourceRoom()));
            long rest = own.insertEnergy(allowed, action);
            long took = allowed - rest;
            if (action.execute()) w.took(feOf(took));
            return amount - took;
        }

        @Override
        public long extractEnergy(int container, long amount, Action action) {
            // The request is capped at the watch's own room in Joules; the amount the handler
            // really gives is what gets recorded.
            long got = own.extractEnergy(container, Math.min(amount, joules(w.ownRoom())), action);
            if (action.execute()) w.gave(feOf(got));
            return got;
        }

        @Override
        public long extractEnergy(long amount, Action action) {
            long got = own.extractEnergy(Math.min(amount, joules(w.ownRoom())), action);
            if (action.execute()) w.gave(feOf(got));
            return got;
        }
    }
}
