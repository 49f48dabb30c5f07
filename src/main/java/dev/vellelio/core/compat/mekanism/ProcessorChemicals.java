/*
 * Exposes the ore processor's chemical contents to Mekanism as a one-tank, insert-only chemical
 * handler. register attaches a provider that wraps the block entity in a fresh Handler on every
 * query, so all tank state lives in the block entity as a registry id plus an amount. stack turns
 * that pair into a ChemicalStack, and the handler turns it back with the registry key. insert lets
 * other code push a chemical by id along the same path that pipes use.
 */
package dev.vellelio.core.compat.mekanism;

import dev.vellelio.core.machine.MachineRegistry;
import dev.vellelio.core.machine.OreProcessorBlockEntity;

import java.util.Optional;

import mekanism.api.Action;
import mekanism.api.MekanismAPI;
import mekanism.api.chemical.Chemical;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.chemical.IChemicalHandler;
import mekanism.common.capabilities.Capabilities;

import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * Mekanism chemical hatch on the ore processor. Chemicals can be piped into
 * its single tank, up to 16 B.
 */
public final class ProcessorChemicals {

    private ProcessorChemicals() {}

    public static void register(RegisterCapabilitiesEvent event) {
        // The side argument is ignored, so every face, and a null side, get the same handler.
        event.registerBlockEntity(Capabilities.CHEMICAL.block(),
                MachineRegistry.ORE_PROCESSOR_BE.get(),
                (be, side) -> new Handler((OreProcessorBlockEntity) be));
    }

    /** Inserts up to the given amount of the chemical and returns how much was taken. */
    public static long insert(OreProcessorBlockEntity be, ResourceLocation id, long maxAmount) {
        // stack gives EMPTY for a null id, a non-positive amount, the empty-chemical key or an id
        // missing from the registry, so all of those take nothing.
        ChemicalStack stack = stack(id, maxAmount);
        if (stack.isEmpty()) {
            return 0;
        }
        ChemicalStack left = new Handler(be).insertChemical(0, stack, Action.EXECUTE);
        // The handler hands back what it refused, so the difference is what went in: asking for
        // 500 when the block entity accepts 300 leaves 200, and 300 is returned.
        return maxAmount - left.getAmount();
    }

    static ChemicalStack stack(ResourceLocation id, long amount) {
        // The empty-chemical key becomes ChemicalStack.EMPTY rather than a stack of its own, so
        // callers only need to test isEmpty.
        if (id == null || amount <= 0 || id.equals(MekanismAPI.EMPTY_CHEMICAL_KEY.location())) {
            return ChemicalStack.EMPTY;
        }
        Optional<Holder.Reference<Chemical>> holder = MekanismAPI.CHEMICAL_REGISTRY.getHolder(id);
        return holder.isEmpty() ? ChemicalStack.EMPTY : new ChemicalStack(holder.get(), amount);
    }

    /** The processor never pumps gas back out. */
    private record Handler(OreProcessorBlockEntity be) implements IChemicalHandler {

        @Override
        public int getChemicalTanks() {
            return 1;
        }

        @Override
        public ChemicalStack getChemicalInTank(int tank) {
            return tank != 0 ? ChemicalStack.EMPTY
                    : stack(be.chemical(), be.chemicalAmount());
        }

        @Override
        public void setChemicalInTank(int tank, ChemicalStack stack) {
            if (tank != 0) {
                return;
            }
            // An empty stack stores a null id; otherwise the chemical is turned back into its
            // registry id, the same form getChemicalInTank reads.
            be.setChemical(stack.isEmpty() ? null
                    : MekanismAPI.CHEMICAL_REGISTRY.getKey(stack.getChemical()),
                    stack.getAmount());
        }

        @Override
        public long getChemicalTankCapacity(int tank) {
            return tank == 0 ? 16000L : 0;
        }

        @Override
        public boolean isValid(int tank, ChemicalStack stack) {
            // Probes the block entity with one unit in the boolean slot that insertChemical below
            // fills from action.simulate(), so the answer depends on what the tank holds now, not
            // only on the chemical's type.
            return tank == 0 && !stack.isEmpty()
                    && be.insertChemical(MekanismAPI.CHEMICAL_REGISTRY.getKey(stack.getChemical()),
                            1, true) > 0;
        }

        @Override
        public ChemicalStack insertChemical(int tank, ChemicalStack stack, Action action) {
            if (tank != 0 || stack.isEmpty()) {
                return stack;
            }
            ResourceLocation id = MekanismAPI.CHEMICAL_REGISTRY.getKey(stack.getChemical());
            // action.simulate() is true for SIMULATE, so a simulated insert still reports how much
            // would be taken.
            long took = be.insertChemical(id, stack.getAmount(), action.simulate());
            if (took <= 0) {
                return stack;
            }
            // A 1000 stack of which 400 is taken returns a copy holding 600; a full take returns
            // EMPTY.
            return stack.getAmount() == took ? ChemicalStack.EMPTY
                    : stack.copyWithAmount(stack.getAmount() - took);
        }

        @Override
        public ChemicalStack extractChemical(int tank, long amount, Action action) {
            // Nothing can be drained through this capability, whatever the tank or amount.
            return ChemicalStack.EMPTY;
        }
    }
}
