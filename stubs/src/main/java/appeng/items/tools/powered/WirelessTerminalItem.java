// Stand-in for AE2's WirelessTerminalItem: a terminal linked to a network's access point.
package appeng.items.tools.powered;

import javax.annotation.Nullable;

import net.minecraft.core.GlobalPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A wireless terminal; the stand-in has no networks, so no terminal is linked. */
public class WirelessTerminalItem extends Item {
    public WirelessTerminalItem(Properties properties) {
        super(properties);
    }

    /** The linked access point, or null. */
    @Nullable
    public GlobalPos getLinkedPosition(ItemStack stack) {
        return null;
    }
}
