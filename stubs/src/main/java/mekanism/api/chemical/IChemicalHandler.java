// Stand-in for Mekanism's IChemicalHandler: a block's chemical tanks, by index.
package mekanism.api.chemical;

import mekanism.api.Action;

/** Chemical tanks seen from outside. */
public interface IChemicalHandler {
    int getChemicalTanks();

    ChemicalStack getChemicalInTank(int tank);

    void setChemicalInTank(int tank, ChemicalStack stack);

    long getChemicalTankCapacity(int tank);

    boolean isValid(int tank, ChemicalStack stack);

    /** Inserts into one tank; returns what is left. */
    ChemicalStack insertChemical(int tank, ChemicalStack stack, Action action);

    /** Extracts from one tank; returns what was taken. */
    ChemicalStack extractChemical(int tank, long amount, Action action);

    /** Inserts into the tanks in order; returns what is left. */
    default ChemicalStack insertChemical(ChemicalStack stack, Action action) {
        ChemicalStack rest = stack;
        for (int t = 0; t < getChemicalTanks() && !rest.isEmpty(); t++) {
            rest = insertChemical(t, rest, action);
        }
        return rest;
    }

    /** Extracts from the first tank that gives something. */
    default ChemicalStack extractChemical(long amount, Action action) {
        // One tank only; Mekanism's default also gathers that chemical from later tanks.
        for (int t = 0; t < getChemicalTanks(); t++) {
            ChemicalStack got = extractChemical(t, amount, action);
            if (!got.isEmpty()) return got;
        }
        return ChemicalStack.EMPTY;
    }
}
