// Stand-in for Mekanism's ChemicalEmiStack: a chemical as an EMI stack.
package mekanism.client.recipe_viewer.emi;

import dev.emi.emi.api.stack.EmiStack;

import mekanism.api.MekanismAPI;
import mekanism.api.chemical.Chemical;
import mekanism.api.chemical.ChemicalStack;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/** A chemical stack in EMI. */
public class ChemicalEmiStack extends EmiStack {
    private final Chemical chemical;

    public ChemicalEmiStack(ChemicalStack stack) {
        this.chemical = stack.getChemical();
        this.amount = stack.getAmount();
    }

    @Override
    public Object getKey() {
        return chemical;
    }

    @Override
    public ResourceLocation getId() {
        return MekanismAPI.CHEMICAL_REGISTRY.getKey(chemical);
    }

    @Override
    public boolean isEmpty() {
        return chemical.isEmptyType() || amount <= 0;
    }

    @Override
    public EmiStack copy() {
        ChemicalEmiStack c = new ChemicalEmiStack(new ChemicalStack(Holder.direct(chemical), amount));
        c.amount = amount;
        return c;
    }
}
