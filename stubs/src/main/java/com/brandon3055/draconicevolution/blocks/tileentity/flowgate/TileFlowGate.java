// Stand-in for Draconic Evolution's TileFlowGate: a flux or fluid gate's tile.
package com.brandon3055.draconicevolution.blocks.tileentity.flowgate;

import com.brandon3055.brandonscore.lib.datamanager.ManagedBool;
import com.brandon3055.brandonscore.lib.datamanager.ManagedLong;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A gate: its flow limits, or an override set by computers. */
public class TileFlowGate extends BlockEntity {
    public final ManagedLong minFlow = new ManagedLong("min_flow");
    public final ManagedLong maxFlow = new ManagedLong("max_flow");
    public final ManagedLong flowOverride = new ManagedLong("flow_override");
    public final ManagedBool flowOverridden = new ManagedBool("flow_overridden");

    public TileFlowGate(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The flow in force: the override when set, else the maximum (no redstone here). */
    public long getFlow() {
        // Draconic Evolution instead scales between min and max flow by redstone strength.
        return flowOverridden.get() ? flowOverride.get() : maxFlow.get();
    }
}
