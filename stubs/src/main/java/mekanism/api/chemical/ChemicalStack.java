// Stand-in for Mekanism's ChemicalStack: an amount of a chemical in millibuckets.
package mekanism.api.chemical;

import java.util.Objects;

import mekanism.api.MekanismAPI;

import net.minecraft.core.Holder;

/** A chemical and an amount; empty when the chemical is empty or the amount is not positive. */
public final class ChemicalStack {
    /** The empty stack. */
    public static final ChemicalStack EMPTY = new ChemicalStack(Holder.direct(MekanismAPI.EMPTY_CHEMICAL), 0);

    private final Holder<Chemical> chemical;
    private long amount;

    public ChemicalStack(Holder<Chemical> chemical, long amount) {
        this.chemical = chemical;
        this.amount = amount;
    }

    public boolean isEmpty() {
        return this == EMPTY || amount <= 0 || chemical.value().isEmptyType();
    }

    public long getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public Chemical getChemical() {
        return isEmpty() ? MekanismAPI.EMPTY_CHEMICAL : chemical.value();
    }

    public Holder<Chemical> getChemicalHolder() {
        return chemical;
    }

    /** The same chemical at another amount. */
    public ChemicalStack copyWithAmount(long amount) {
        return isEmpty() || amount <= 0 ? EMPTY : new ChemicalStack(chemical, amount);
    }

    public ChemicalStack copy() {
        return copyWithAmount(amount);
    }

    /** Same chemical, amount aside. */
    public boolean is(Chemical other) {
        return getChemical() == other;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChemicalStack s && s.getChemical() == getChemical() && s.getAmount() == getAmount();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getChemical(), getAmount());
    }

    @Override
    public String toString() {
        return getAmount() + " mB " + getChemical();
    }
}
