// Stand-in for Minecraft's Mob: a living entity with an AI step, a leash and a persistence flag.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/** A mob: its goals run in the server's AI step. */
public abstract class Mob extends LivingEntity {
    protected int xpReward;
    private boolean persistenceRequired;
    @Nullable
    private Entity leashHolder;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        if (level != null && !level.isClientSide()) {
            registerGoals();
        }
    }

    /** The attributes every mob has. */
    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    /** Adds the mob's goals. */
    protected void registerGoals() {
    }

    @Override
    protected final void serverAiStep() {
        customServerAiStep();
    }

    /** What the mob does each server tick besides its goals. */
    protected void customServerAiStep() {
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return true;
    }

    // ── leash ──

    public boolean canBeLeashed() {
        return true;
    }

    @Nullable
    public Entity getLeashHolder() {
        return leashHolder;
    }

    public void setLeashedTo(Entity holder, boolean broadcast) {
        this.leashHolder = holder;
    }

    /** Lets go of the leash; the lead item drops when asked. */
    public void dropLeash(boolean broadcast, boolean dropItem) {
        this.leashHolder = null;
    }
}
