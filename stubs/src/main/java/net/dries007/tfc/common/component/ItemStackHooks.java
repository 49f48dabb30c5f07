// Stand-in for TFC's ItemStackHooks: adds TFC's components to stacks (a mixin target of the tree).
package net.dries007.tfc.common.component;

import net.dries007.tfc.common.component.food.FoodCapability;
import net.dries007.tfc.common.component.food.FoodDefinition;
import net.dries007.tfc.common.component.heat.HeatCapability;
import net.dries007.tfc.common.component.heat.HeatDefinition;
import net.minecraft.world.item.ItemStack;

/** Component hooks. */
public final class ItemStackHooks {
    private ItemStackHooks() {
    }

    /** True when the stack gets a heat or food component. */
    public static boolean onModifyItemStackComponents(ItemStack stack) {
        HeatDefinition heat = HeatCapability.getDefinition(stack);
        FoodDefinition food = FoodCapability.getDefinition(stack);
        return heat != null || food != null;
    }
}
