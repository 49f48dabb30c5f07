// Stand-in for Mekanism Generators' TileEntityGasGenerator: the gas-burning generator.
package mekanism.generators.common.tile;

import mekanism.api.chemical.IChemicalTank;
import mekanism.common.capabilities.chemical.BasicChemicalTank;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A generator burning a gas from its fuel tank (no burning here). */
public class TileEntityGasGenerator extends TileEntityMekanism {
    public final IChemicalTank fuelTank = new BasicChemicalTank(18_000);

    public TileEntityGasGenerator(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        chemicalTanks.add(fuelTank);
    }

    public long getGenerationRate() {
        return 0;
    }

    public double getUsed() {
        return 0;
    }

    public int getMaxBurnTicks() {
        return 0;
    }
}
