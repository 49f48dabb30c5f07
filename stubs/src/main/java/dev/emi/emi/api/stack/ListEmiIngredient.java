// Stand-in for EMI's ListEmiIngredient: an ingredient of several members (a mixin target of the tree).
package dev.emi.emi.api.stack;

import java.util.ArrayList;
import java.util.List;

/** Several ingredients in one slot; its stacks are all members' stacks. */
public class ListEmiIngredient implements EmiIngredient {
    private final List<? extends EmiIngredient> ingredients;
    private final List<EmiStack> fullList;
    private final long amount;

    public ListEmiIngredient(List<? extends EmiIngredient> ingredients, long amount) {
        this.ingredients = List.copyOf(ingredients);
        List<EmiStack> all = new ArrayList<>();
        for (EmiIngredient i : ingredients) all.addAll(i.getEmiStacks());
        this.fullList = List.copyOf(all);
        this.amount = amount;
    }

    @Override
    public List<EmiStack> getEmiStacks() {
        return fullList;
    }

    @Override
    public long getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return "ListEmiIngredient" + ingredients;
    }
}
