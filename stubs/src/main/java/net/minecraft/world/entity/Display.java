// Stand-in for Minecraft's Display: entities that only show something (here the item display).
package net.minecraft.world.entity;

import com.mojang.math.Transformation;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Brightness;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A display entity: it shows its content with a transformation, billboard and brightness. */
public abstract class Display extends Entity {
    private Transformation transformation = new Transformation(null, null, null, null);
    private int interpolationDuration;
    private int interpolationDelay;
    private BillboardConstraints billboard = BillboardConstraints.FIXED;
    @Nullable
    private Brightness brightnessOverride;
    private float viewRange = 1.0F;

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** Set through the mod's accessor (protected here, so that the subclass implementing it reaches them). */
    protected void setTransformation(Transformation transformation) {
        this.transformation = transformation;
    }

    protected void setTransformationInterpolationDuration(int duration) {
        this.interpolationDuration = duration;
    }

    protected void setTransformationInterpolationDelay(int delay) {
        this.interpolationDelay = delay;
    }

    protected void setBillboardConstraints(BillboardConstraints constraints) {
        this.billboard = constraints;
    }

    protected void setBrightnessOverride(@Nullable Brightness brightness) {
        this.brightnessOverride = brightness;
    }

    protected void setViewRange(float range) {
        this.viewRange = range;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    /** How a display turns towards the camera. */
    public enum BillboardConstraints {
        FIXED, VERTICAL, HORIZONTAL, CENTER
    }

    /** A display of an item stack. */
    public static class ItemDisplay extends Display {
        private ItemStack itemStack = ItemStack.EMPTY;

        public ItemDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        /** Slot 0 is the shown stack. */
        public SlotAccess getSlot(int slot) {
            if (slot != 0) {
                return SlotAccess.NULL;
            }
            return new SlotAccess() {
                @Override
                public ItemStack get() {
                    return itemStack;
                }

                @Override
                public boolean set(ItemStack stack) {
                    itemStack = stack.copy();
                    return true;
                }
            };
        }
    }
}
