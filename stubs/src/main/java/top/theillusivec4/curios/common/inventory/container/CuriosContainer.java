// Stand-in for Curios' CuriosContainer: the Curios inventory menu with its own 2x2 crafting grid.
package top.theillusivec4.curios.common.inventory.container;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;

/** The Curios menu (a mixin target of the tree); curio slots are not modelled. */
public class CuriosContainer extends AbstractContainerMenu {
    public final Player player;
    private final CraftingContainer craftMatrix = new TransientCraftingContainer(this, 2, 2);
    private final ResultContainer craftResult = new ResultContainer();

    public CuriosContainer(int windowId, Inventory playerInventory) {
        super(null, windowId);
        this.player = playerInventory.player;
    }

    /** The grid changed: the result would be recomputed (no recipe lookup in the stand-in). */
    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
