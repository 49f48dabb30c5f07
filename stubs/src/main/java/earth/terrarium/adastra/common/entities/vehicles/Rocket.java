// Stand-in for Ad Astra's Rocket: a rocket entity that stands on a launch pad until it launches.
package earth.terrarium.adastra.common.entities.vehicles;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A rocket; here its launch sequence ends in the launch at once. */
public class Rocket extends Entity {
    private boolean launched;

    public Rocket(EntityType<?> type, Level level) {
        super(type, level);
    }

    public void initiateLaunchSequence() {
        launched = true;
    }

    public boolean hasLaunched() {
        return launched;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Ignores hits here; Ad Astra's rocket breaks when hit.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
