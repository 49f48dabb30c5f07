// Stand-in for Minecraft's ResultSlot: the output slot of a crafting grid; taking from it uses up the grid.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A crafting result slot: nothing may be placed; taking the result consumes one of each ingredient. */
public class ResultSlot extends Slot {
    private final CraftingContainer craftSlots;

    public ResultSlot(Player player, CraftingContainer craftSlots, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.craftSlots = craftSlots;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    /** Takes the result: each grid slot loses one item, and an item's crafting remainder takes its place. */
    @Override
    public void onTake(Player player, ItemStack stack) {
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            ItemStack in = craftSlots.getItem(i);
            if (in.isEmpty()) {
                continue;
            }
            ItemStack rest = in.getCraftingRemainingItem();
            craftSlots.removeItem(i, 1);
            if (rest.isEmpty()) {
                continue;
            }
            // Minecraft merges a matching remainder into the stack left here; this stub sends it
            // to the inventory instead.
            if (craftSlots.getItem(i).isEmpty()) {
                craftSlots.setItem(i, rest);
            } else if (!player.getInventory().add(rest)) {
                player.drop(rest, false);
            }
        }
        super.onTake(player, stack);
    }
}
