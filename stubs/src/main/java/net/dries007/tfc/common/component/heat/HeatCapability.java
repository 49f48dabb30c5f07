// Stand-in for TFC's HeatCapability: heat definitions by item (TFC's data does not ship here).
package net.dries007.tfc.common.component.heat;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;

/** Heat lookups. */
public final class HeatCapability {
    private HeatCapability() {
    }

    /** The stack's heat definition; none are loaded in the stand-in. */
    @Nullable
    public static HeatDefinition getDefinition(ItemStack stack) {
        return null;
    }
}
