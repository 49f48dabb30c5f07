// Stand-in for NeoForge's ItemTooltipEvent.
package net.neoforged.neoforge.event.entity.player;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.bus.api.Event;

import org.jetbrains.annotations.Nullable;

/** Posted on the client after an item's tooltip lines were made; listeners may edit the lines. */
public class ItemTooltipEvent extends Event {
    private final ItemStack itemStack;
    @Nullable
    private final net.minecraft.world.entity.player.Player player;
    private final List<Component> toolTip;
    private final TooltipFlag flags;

    public ItemTooltipEvent(ItemStack itemStack, @Nullable net.minecraft.world.entity.player.Player player,
                            List<Component> toolTip, TooltipFlag flags) {
        this.itemStack = itemStack;
        this.player = player;
        this.toolTip = toolTip;
        this.flags = flags;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    /** The player looking, or null (e.g. while searching the creative tab). */
    @Nullable
    public net.minecraft.world.entity.player.Player getEntity() {
        return player;
    }

    /** The tooltip lines, editable. */
    public List<Component> getToolTip() {
        return toolTip;
    }

    public TooltipFlag getFlags() {
        return flags;
    }
}
