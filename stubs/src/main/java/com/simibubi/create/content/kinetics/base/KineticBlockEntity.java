// Stand-in for Create's KineticBlockEntity: a block entity that turns at a speed in a network.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.content.kinetics.KineticNetwork;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A kinetic block entity: speed, stress impact or capacity (per RPM), and its network's id. */
public class KineticBlockEntity extends SmartBlockEntity {
    /** The networks by id (Create keeps them per level; one table is enough for the stand-in). */
    private static final Map<Long, KineticNetwork> NETWORKS = new HashMap<>();

    @Nullable
    public Long network;
    protected float speed;
    protected float stressImpact;
    protected float stressCapacity;
    protected boolean overStressed;

    public KineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public float getSpeed() {
        return overStressed ? 0 : speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public boolean hasNetwork() {
        return network != null;
    }

    /** The network of {@link #network}, made when first asked for. */
    @Nullable
    public KineticNetwork getOrCreateNetwork() {
        if (network == null) return null;
        synchronized (NETWORKS) {
            return NETWORKS.computeIfAbsent(network, KineticNetwork::new);
        }
    }

    /** True for generators. */
    public boolean isSource() {
        return stressCapacity > 0;
    }

    /** Stress per RPM this block puts on its network. */
    public float calculateStressApplied() {
        return stressImpact;
    }

    /** Capacity per RPM this block adds to its network. */
    public float calculateAddedStressCapacity() {
        return stressCapacity;
    }

    public boolean isOverStressed() {
        return overStressed;
    }
}
