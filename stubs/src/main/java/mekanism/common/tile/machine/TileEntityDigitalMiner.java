// Stand-in for Mekanism's TileEntityDigitalMiner: the miner's settings (no mining here).
package mekanism.common.tile.machine;

import javax.annotation.Nullable;

import mekanism.api.energy.IEnergyContainer;
import mekanism.common.capabilities.energy.BasicEnergyContainer;
import mekanism.common.tile.base.TileEntityMekanism;
import mekanism.common.tile.component.TileComponentUpgrade;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The Digital Miner: radius, Y range, inverse mode and running state. */
public class TileEntityDigitalMiner extends TileEntityMekanism {
    private final BasicEnergyContainer energy = new BasicEnergyContainer(50_000);
    private int radius = 10;
    private int minY;
    private int maxY = 60;
    private boolean inverse;
    private boolean running;

    public TileEntityDigitalMiner(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        energyContainers.add(energy);
        upgradeComponent = new TileComponentUpgrade();
    }

    public void setRadiusFromPacket(int radius) {
        this.radius = Math.max(0, Math.min(32, radius));
    }

    /**
     * Here only the maximum Y limits the value; Mekanism also keeps it within the level's build
     * height.
     */
    public void setMinYFromPacket(int y) {
        this.minY = Math.min(y, maxY);
    }

    public void setMaxYFromPacket(int y) {
        this.maxY = Math.max(y, minY);
    }

    public int getRadius() {
        return radius;
    }

    public int getMinY() {
        return minY;
    }

    public int getMaxY() {
        return maxY;
    }

    public boolean getInverse() {
        return inverse;
    }

    public void toggleInverse() {
        inverse = !inverse;
    }

    public void start() {
        running = true;
    }

    public boolean isRunning() {
        return running;
    }

    @Nullable
    public IEnergyContainer getEnergyContainer() {
        return energy;
    }
}
