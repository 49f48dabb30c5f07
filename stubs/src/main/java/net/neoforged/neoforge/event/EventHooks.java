// Stand-in for NeoForge's EventHooks: posts the game events the game itself fires.
package net.neoforged.neoforge.event;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Helpers that post game events. */
public final class EventHooks {
    private EventHooks() {
    }

    /** Posts {@link PlayerEvent.ItemCraftedEvent}. */
    public static void firePlayerCraftingEvent(Player player, ItemStack crafted, Container craftMatrix) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, crafted, craftMatrix));
    }
}
