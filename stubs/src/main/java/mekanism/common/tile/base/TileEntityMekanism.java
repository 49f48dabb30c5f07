// Stand-in for Mekanism's TileEntityMekanism: the base of Mekanism's block entities.
package mekanism.common.tile.base;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import mekanism.api.chemical.IChemicalTank;
import mekanism.api.energy.IEnergyContainer;
import mekanism.common.tile.component.TileComponentUpgrade;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A Mekanism block entity with chemical tanks, energy containers and maybe upgrades. */
public class TileEntityMekanism extends BlockEntity {
    protected final List<IChemicalTank> chemicalTanks = new ArrayList<>();
    protected final List<IEnergyContainer> energyContainers = new ArrayList<>();
    @Nullable
    protected TileComponentUpgrade upgradeComponent;

    public TileEntityMekanism(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The chemical tanks reachable from a side (null = all). */
    public List<IChemicalTank> getChemicalTanks(@Nullable Direction side) {
        return chemicalTanks;
    }

    /** The energy containers reachable from a side (null = all). */
    public List<IEnergyContainer> getEnergyContainers(@Nullable Direction side) {
        return energyContainers;
    }

    public boolean supportsUpgrades() {
        return upgradeComponent != null;
    }

    /** The upgrade component; only when {@link #supportsUpgrades()}. */
    public TileComponentUpgrade getComponent() {
        return upgradeComponent;
    }
}
