// Stand-in for Mekanism's IChemicalTank: one chemical tank.
package mekanism.api.chemical;

import mekanism.api.Action;
import mekanism.api.AutomationType;

/** A tank of one chemical at a time. */
public interface IChemicalTank {
    ChemicalStack getStack();

    void setStack(ChemicalStack stack);

    long getCapacity();

    /** The amount stored. */
    default long getStored() {
        return getStack().getAmount();
    }

    default boolean isEmpty() {
        return getStack().isEmpty();
    }

    /** Inserts what fits; returns what is left. */
    default ChemicalStack insert(ChemicalStack stack, Action action, AutomationType automationType) {
        if (stack.isEmpty()) return stack;
        ChemicalStack held = getStack();
        if (!held.isEmpty() && !held.is(stack.getChemical())) return stack;
        long took = Math.min(stack.getAmount(), getCapacity() - held.getAmount());
        if (took <= 0) return stack;
        if (action.execute()) setStack(stack.copyWithAmount(held.getAmount() + took));
        return stack.copyWithAmount(stack.getAmount() - took);
    }

    /** Extracts up to the amount; returns what was taken. */
    default ChemicalStack extract(long amount, Action action, AutomationType automationType) {
        ChemicalStack held = getStack();
        long got = Math.min(amount, held.getAmount());
        if (got <= 0) return ChemicalStack.EMPTY;
        if (action.execute()) setStack(held.copyWithAmount(held.getAmount() - got));
        return held.copyWithAmount(got);
    }
}
