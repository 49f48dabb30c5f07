// Stand-in for Mekanism's MekanismEmi: its EMI plugin (a mixin target of the tree).
package mekanism.client.recipe_viewer.emi;

import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiStack;

import java.util.List;

import net.minecraft.world.level.ItemLike;

/** Mekanism's EMI registration. */
public class MekanismEmi {
    /** Adds each item as a workstation of the category. */
    public static void addWorkstations(EmiRegistry registry, EmiRecipeCategory category, List<ItemLike> workstations) {
        for (ItemLike w : workstations) registry.addWorkstation(category, EmiStack.of(w));
    }
}
