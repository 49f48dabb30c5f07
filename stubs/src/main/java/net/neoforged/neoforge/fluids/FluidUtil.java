// Stand-in for NeoForge's FluidUtil: moving fluid between a held container and a handler.
package net.neoforged.neoforge.fluids;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/** Fluid helpers. */
public final class FluidUtil {
    private FluidUtil() {
    }

    /**
     * Empties the held container into the handler, or else fills it from the handler. The used
     * container is replaced by the result (kept as is in creative). Returns whether fluid moved.
     */
    public static boolean interactWithFluidHandler(Player player, InteractionHand hand, IFluidHandler handler) {
        ItemStack held = player.getItemInHand(hand);
        if (held.isEmpty()) {
            return false;
        }
        IFluidHandlerItem container = Capabilities.FluidHandler.ITEM.getCapability(held.copyWithCount(1), null);
        // This stub tries emptying the held container first and filling it second. NeoForge tries
        // filling first, so a partly full container that could do either gets emptied here where
        // NeoForge would fill it. This stub also plays no fill or empty sound.
        if (container != null) {
            FluidStack offered = container.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE);
            int accepted = offered.isEmpty() ? 0 : handler.fill(offered, IFluidHandler.FluidAction.SIMULATE);
            if (accepted > 0) {
                FluidStack drained = container.drain(offered.copyWithAmount(accepted), IFluidHandler.FluidAction.EXECUTE);
                if (!drained.isEmpty()) {
                    handler.fill(drained, IFluidHandler.FluidAction.EXECUTE);
                    stow(player, hand, held, container.getContainer());
                    return true;
                }
            }
        }
        container = Capabilities.FluidHandler.ITEM.getCapability(held.copyWithCount(1), null);
        if (container != null) {
            FluidStack available = handler.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE);
            int room = available.isEmpty() ? 0 : container.fill(available, IFluidHandler.FluidAction.SIMULATE);
            if (room > 0) {
                FluidStack drained = handler.drain(available.copyWithAmount(room), IFluidHandler.FluidAction.SIMULATE);
                if (!drained.isEmpty() && container.fill(drained, IFluidHandler.FluidAction.EXECUTE) > 0) {
                    handler.drain(drained, IFluidHandler.FluidAction.EXECUTE);
                    stow(player, hand, held, container.getContainer());
                    return true;
                }
            }
        }
        return false;
    }

    private static void stow(Player player, InteractionHand hand, ItemStack held, ItemStack result) {
        if (player.isCreative()) {
            return;
        }
        if (held.getCount() == 1) {
            player.setItemInHand(hand, result);
        } else {
            held.shrink(1);
            ItemHandlerHelper.giveItemToPlayer(player, result);
        }
    }
}
