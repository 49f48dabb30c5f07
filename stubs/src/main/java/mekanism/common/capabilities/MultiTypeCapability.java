// Stand-in for Mekanism's MultiTypeCapability: one handler type as a block (and item/entity) capability.
package mekanism.common.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.BlockCapability;

/** A capability by name; only the block side is used. */
public final class MultiTypeCapability<HANDLER> {
    private final BlockCapability<HANDLER, Direction> block;

    public MultiTypeCapability(ResourceLocation name, Class<HANDLER> handlerClass) {
        this.block = BlockCapability.createSided(name, handlerClass);
    }

    /** The sided block capability. */
    public BlockCapability<HANDLER, Direction> block() {
        return block;
    }
}
