// Stand-in for ProgressiveStages' IngredientGateHelper: locked items used as ingredients.
package com.enviouse.progressivestages.server.enforcement;

import com.enviouse.progressivestages.common.lock.LockRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Checks a craft's ingredient stacks against the item locks. */
public final class IngredientGateHelper {
    private IngredientGateHelper() {
    }

    /** The stacks whose item is locked for the player; empty when the craft may go on. */
    public static List<ItemStack> checkStacks(ServerPlayer player, List<ItemStack> stacks) {
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack s : stacks) {
            if (!s.isEmpty() && LockRegistry.getInstance().isItemBlockedFor(player, s.getItem())) out.add(s);
        }
        return out;
    }
}
