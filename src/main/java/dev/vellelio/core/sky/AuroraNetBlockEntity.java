package dev.vellelio.core.sky;

import dev.vellelio.core.config.ServerConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/** The net's own state: its tank and the gauge readout. Filling follows AuroraRules.fillPerStep --
 *  chance and band through AuroraService, the sharing count as this block's live neighbourhood
 *  scan, the cold-half factor from the instant reading. */
public final class AuroraNetBlockEntity extends BlockEntity {

    /** Why the net catches or doesn't, shown to the player. */
    public enum Reason {
        CATCHING, NO_AURORA, TOO_LOW, NO_SKY;

        static Reason byOrdinal(int i) {
            // Any ordinal outside the enum reads as NO_AURORA; reordering the constants changes
            // what saved values mean.
            return i >= 0 && i < values().length ? values()[i] : NO_AURORA;
        }
    }

    /**
     * Starts at the default capacity; step() resets it from the loaded data every step. Only
     * Aurora Light is accepted.
     */
    private final FluidTank tank = new FluidTank(
            SkyHarvestData.DEFAULT.aurora().netCapacity(),
            f -> f.getFluid() == HarvestRegistry.AURORA_LIGHT.get()) {
        @Override
        protected void onContentsChanged() {
            // Marks the block entity dirty on every change, outside drains included, so the tank
            // is saved.
            setChanged();
        }
    };
    private final IFluidHandler drainOnly = new DrainOnly();
    /** Fractional fill carried between steps, so rates below 1 mB per step still add up. */
    private double carry;
    private Reason reason = Reason.NO_AURORA;
    /** The minimum altitude last applied, shown by the gauge. */
    private int minY = SkyHarvestData.DEFAULT.aurora().minY();
    /**
     * Not written to NBT, so it starts over at 0 on every load.
     */
    private long catches;

    public AuroraNetBlockEntity(BlockPos pos, BlockState state) {
        super(HarvestRegistry.AURORA_NET_BE.get(), pos, state);
    }

    /** The world face: out only -- nothing may put Aurora Light in. */
    public IFluidHandler drainOnly() {
        return drainOnly;
    }

    public FluidStack fluid() {
        return tank.getFluid();
    }

    public Reason reason() {
        return reason;
    }

    public int minY() {
        return minY;
    }

    /** Steps that caught anything since this block entity was loaded. */
    public long catches() {
        return catches;
    }

    void serverTick(ServerLevel level) {
        // Adding the packed position staggers nets across the 20 ticks. Each still steps exactly
        // once every 20 ticks.
        if ((level.getGameTime() + worldPosition.asLong()) % 20 != 0) return;
        step(level);
    }

    /** One harvest step, run every 20 ticks; public so it can be driven directly. Returns the
     *  amount filled. */
    public int step(ServerLevel level) {
        SkyHarvestData.Aurora aurora = SkyHarvestDataLoader.current().aurora();
        // Capacity follows reloaded data rather than the value at construction.
        tank.setCapacity(aurora.netCapacity());

        double add = 0;
        Reason next;
        // Checks run altitude, then sky, then Aurora; only the first failure is reported.
        if (worldPosition.getY() < aurora.minY()) {
            next = Reason.TOO_LOW;
        } else if (!level.canSeeSky(worldPosition.above())) {
            next = Reason.NO_SKY;
        } else {
            AuroraRules.Result result = AuroraService.at(level, worldPosition.getX(), worldPosition.getZ());
            // A disabled sky harvest reports NO_AURORA rather than a reason of its own.
            if (ServerConfig.skyHarvestEnabled() && result.active()) {
                next = Reason.CATCHING;
                add = AuroraRules.fillPerStep(aurora, result.intensity(), otherNets(level, aurora.shareRadius()), result.coldHalf());
            } else {
                next = Reason.NO_AURORA;
            }
        }

        int filled = 0;
        if (add > 0) {
            carry += add;
            // Only whole millibuckets go into the tank: at 0.3 per step, carry runs 0.3, 0.6, 0.9,
            // 1.2, fills 1 and keeps 0.2.
            int whole = (int) carry;
            if (whole > 0) {
                // Filling the tank directly: the world only sees drainOnly.
                filled = tank.fill(new FluidStack(HarvestRegistry.AURORA_LIGHT.get(), whole),
                        IFluidHandler.FluidAction.EXECUTE);
                // A full tank discards the step, overflow included -- no banking there.
                carry = filled < whole ? 0 : carry - whole;
            }
            // A step that caught counts as caught whether the tank had room or not.
            catches++;
        }
        // Runs every step, even when nothing was added, so the state and gauge track the latest
        // reason.
        setReason(level, next, aurora.minY());
        return filled;
    }

    /** Other nets inside the share radius, counted live; the fill is split among them. */
    private int otherNets(ServerLevel level, int radius) {
        // A radius of 0 or less turns sharing off.
        if (radius <= 0) return 0;
        int n = 0;
        // Scans a (2r+1)^3 cube every step: radius 4 reads 729 block states.
        for (BlockPos p : BlockPos.betweenClosed(
                worldPosition.offset(-radius, -radius, -radius),
                worldPosition.offset(radius, radius, radius))) {
            // This net is excluded here; fillPerStep adds 1 for itself.
            if (!p.equals(worldPosition)
                    && level.getBlockState(p).is(HarvestRegistry.AURORA_NET.get())) {
                n++;
            }
        }
        return n;
    }

    /** Pushes the catching block state and the gauge readout -- writes only on change, so a
     *  steady state costs nothing. */
    private void setReason(ServerLevel level, Reason next, int minY) {
        boolean catching = next == Reason.CATCHING;
        BlockState state = getBlockState();
        if (state.hasProperty(AuroraNetBlock.CATCHING)
                && state.getValue(AuroraNetBlock.CATCHING) != catching) {
            // Flag 3 updates neighbours and sends the change to clients.
            level.setBlock(worldPosition, state.setValue(AuroraNetBlock.CATCHING, catching), 3);
            if (catching) {
                // The sound plays only on the switch into catching.
                level.playSound(null, worldPosition, HarvestRegistry.AURORA_NET_CATCH.get(),
                        SoundSource.BLOCKS, 0.6f, 1f);
            }
        }
        if (next != reason || minY != this.minY) {
            reason = next;
            this.minY = minY;
            setChanged();
            // Flag 2 sends the update to clients; getUpdateTag carries reason and minY.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("tank", tank.writeToNBT(registries, new CompoundTag()));
        // Fractional fill is saved so partial progress survives unloading.
        tag.putDouble("carry", carry);
        tag.putInt("reason", reason.ordinal());
        tag.putInt("minY", minY);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        tank.readFromNBT(registries, tag.getCompound("tank"));
        carry = tag.getDouble("carry");
        reason = Reason.byOrdinal(tag.getInt("reason"));
        // Data without minY keeps the default.
        if (tag.contains("minY")) minY = tag.getInt("minY");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag t = super.getUpdateTag(registries);
        // Clients get the gauge fields only; the tank contents are not in the update tag.
        t.putInt("reason", reason.ordinal());
        t.putInt("minY", minY);
        return t;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    private final class DrainOnly implements IFluidHandler {
        @Override
        public int getTanks() {
            return 1;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            return AuroraNetBlockEntity.this.tank.getFluid();
        }

        @Override
        public int getTankCapacity(int tank) {
            return AuroraNetBlockEntity.this.tank.getCapacity();
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            // Refuses every fluid; filling goes only through step() on the tank itself.
            return false;
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            // Always 0: nothing may enter through the world face.
            return 0;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            // Drains go straight through to the tank.
            return AuroraNetBlockEntity.this.tank.drain(resource, action);
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return AuroraNetBlockEntity.this.tank.drain(maxDrain, action);
        }
    }
}
