// Stand-in for TFC's FoodCapability: food definitions by item (TFC's data does not ship here).
package net.dries007.tfc.common.component.food;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;

/** Food lookups. */
public final class FoodCapability {
    private FoodCapability() {
    }

    /** The stack's food definition; none are loaded in the stand-in. */
    @Nullable
    public static FoodDefinition getDefinition(ItemStack stack) {
        return null;
    }
}
