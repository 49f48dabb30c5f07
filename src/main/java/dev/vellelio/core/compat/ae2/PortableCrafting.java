package dev.vellelio.core.compat.ae2;

import appeng.items.tools.powered.WirelessTerminalItem;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Using an unlinked AE2 wireless crafting terminal opens a plain crafting grid instead of
 * the terminal.
 */
public final class PortableCrafting {

    public static final String MOD_ID = "ae2";
    public static final ResourceLocation TERMINAL =
            ResourceLocation.fromNamespaceAndPath(MOD_ID, "wireless_crafting_terminal");

    private PortableCrafting() {}

    public static void register(IEventBus bus) {
        bus.addListener(PortableCrafting::onRightClickItem);
    }

    /** A wireless crafting terminal that is not linked to a network. */
    public static boolean unlinkedTerminal(ItemStack stack) {
        // Both the class and the exact id must match, so other wireless terminals are ignored. A
        // linked crafting terminal keeps its normal use.
        return stack.getItem() instanceof WirelessTerminalItem t
                && TERMINAL.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()))
                && t.getLinkedPosition(stack) == null;
    }

    private static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        ItemStack stack = event.getItemStack();
        if (!unlinkedTerminal(stack)) {
            return;
        }
        // Cancelled on both sides so the terminal's own use() does not run.
        event.setCanceled(true);
        // sidedSuccess gives SUCCESS on the client, so the arm swings, and CONSUME on the server.
        event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide()));
        // Only the server opens the menu; the client receives it through menu sync.
        if (event.getEntity() instanceof ServerPlayer player) {
            open(player, stack);
        }
    }

    /** Opens the crafting grid, titled with the terminal's name. */
    public static void open(ServerPlayer player, ItemStack terminal) {
        player.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new Grid(id, inv,
                        ContainerLevelAccess.create(p.level(), p.blockPosition())),
                terminal.getHoverName()));
    }

    /** The crafting-table menu, valid anywhere while the player is alive. */
    public static final class Grid extends CraftingMenu {
        Grid(int id, Inventory inventory, ContainerLevelAccess access) {
            super(id, inventory, access);
        }

        @Override
        public boolean stillValid(Player player) {
            // Replaces the crafting-table proximity check. There is no table nearby, so without
            // this the menu would close at once.
            return player.isAlive();
        }
    }
}
