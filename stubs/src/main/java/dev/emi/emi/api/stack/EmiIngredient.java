// Stand-in for EMI's EmiIngredient: one or more stacks that fill a slot.
package dev.emi.emi.api.stack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/** A slot's content: its member stacks and an amount. */
public interface EmiIngredient {
    /** The member stacks. */
    List<EmiStack> getEmiStacks();

    /** The amount each member stands for. */
    long getAmount();

    default boolean isEmpty() {
        for (EmiStack s : getEmiStacks()) {
            if (!s.isEmpty()) return false;
        }
        return true;
    }

    /** A vanilla ingredient's items, each at the amount. */
    static EmiIngredient of(Ingredient ingredient, long amount) {
        List<EmiStack> stacks = new ArrayList<>();
        for (ItemStack s : ingredient.getItems()) stacks.add(EmiStack.of(s).copyWithAmount(amount));
        return of(stacks, amount);
    }

    /** Any of the ingredients. */
    static EmiIngredient of(List<? extends EmiIngredient> list) {
        return of(list, list.isEmpty() ? 0 : list.get(0).getAmount());
    }

    /** Any of the ingredients, at the amount. */
    static EmiIngredient of(List<? extends EmiIngredient> list, long amount) {
        if (list.isEmpty()) return EmiStack.EMPTY;
        if (list.size() == 1 && list.get(0) instanceof EmiStack s) return s.copyWithAmount(amount);
        return new ListEmiIngredient(list, amount);
    }
}
