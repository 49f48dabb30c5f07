// Stand-in for Minecraft's CraftingMenu: the crafting table's 3x3 grid, its result and the player's inventory.
package net.minecraft.world.inventory;

import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/** Slot 0 is the result, 1-9 the grid, 10-45 the player's inventory. */
public class CraftingMenu extends AbstractContainerMenu {
    private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 3, 3);
    private final ResultContainer resultSlots = new ResultContainer();
    private final ContainerLevelAccess access;
    private final Player player;

    public CraftingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.CRAFTING, containerId);
        this.access = access;
        this.player = inventory.player;
        addSlot(new ResultSlot(inventory.player, craftSlots, resultSlots, 0, 124, 35));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                addSlot(new Slot(craftSlots, col + row * 3, 30 + col * 18, 17 + row * 18));
            }
        }
        addPlayerSlots(this, inventory, 8, 84);
    }

    /** The 27 inventory slots then the 9 hotbar slots, with their usual layout below a panel. */
    static void addPlayerSlots(AbstractContainerMenu menu, Inventory inventory, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                menu.addSlot(new Slot(inventory, col + row * 9 + 9, left + col * 18, top + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            menu.addSlot(new Slot(inventory, col, left + col * 18, top + 58));
        }
    }

    /** Puts the result of the grid's crafting recipe, if any, into the result slot (server side). */
    protected static void slotChangedCraftingGrid(AbstractContainerMenu menu, Level level, Player player,
                                                  CraftingContainer craftSlots, ResultContainer resultSlots) {
        MinecraftServer server = level.getServer();
        if (level.isClientSide() || server == null) {
            return;
        }
        CraftingInput input = craftSlots.asCraftInput();
        ItemStack result = ItemStack.EMPTY;
        Optional<RecipeHolder<CraftingRecipe>> recipe = server.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level);
        if (recipe.isPresent()) {
            // Minecraft fills the result only when the player may use the recipe (the
            // limited-crafting rule) and its item is enabled; this stub assembles any matching
            // recipe.
            result = recipe.get().value().assemble(input, level.registryAccess());
            resultSlots.setRecipeUsed(recipe.get());
        } else {
            resultSlots.setRecipeUsed(null);
        }
        // Minecraft then also sends the new result slot to the player's client; this stub only
        // sets it.
        resultSlots.setItem(0, result);
    }

    @Override
    public void slotsChanged(Container container) {
        access.execute((level, pos) -> slotChangedCraftingGrid(this, level, player, craftSlots, resultSlots));
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Minecraft clears the grid only through the level access, dropping items when the player
        // cannot take them; this stub always hands every item back to the inventory.
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            ItemStack stack = craftSlots.removeItemNoUpdate(i);
            if (!stack.isEmpty()) {
                player.getInventory().placeItemBackInInventory(stack);
            }
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // Only distance is checked here, while Minecraft also requires the block to still be a
        // crafting table.
        return access.evaluate((level, pos) -> player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }

    /** Shift-click: the result and grid go to the inventory; the inventory and hotbar swap. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        boolean moved;
        if (index == 0) {
            moved = moveItemStackTo(stack, 10, 46, true);
            if (moved) {
                slot.onTake(player, before);
            }
        } else if (index < 10) {
            moved = moveItemStackTo(stack, 10, 46, false);
        } else if (index < 37) {
            moved = moveItemStackTo(stack, 37, 46, false);
        } else {
            moved = moveItemStackTo(stack, 10, 37, false);
        }
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return before;
    }
}
