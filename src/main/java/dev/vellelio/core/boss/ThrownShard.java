package dev.vellelio.core.boss;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * A thrown consecrated shard. On hitting the boss, the boss decides whether
 * the shard struck; if it did, the shard is consumed. Otherwise the shard
 * falls back to the ground as a single item.
 */
public class ThrownShard extends ThrowableItemProjectile {

    public ThrownShard(EntityType<? extends ThrownShard> type, Level level) {
        super(type, level);
    }

    public ThrownShard(Level level, LivingEntity shooter) {
        super(BossRegistry.THROWN_SHARD.get(), shooter, level);
    }

    @Override
    protected Item getDefaultItem() {
        return BossRegistry.CONSECRATED_SHARD.get();
    }

    @Override
    protected void onHit(HitResult result) {
        // The superclass runs first to dispatch the usual entity and block hit handling.
        super.onHit(result);
        // Only the server decides the strike and drops the item, so no client-side copy appears.
        if (level().isClientSide) return;

        // shardStruck is asked only when a boss was hit.
        boolean struck = result instanceof EntityHitResult hit
                && hit.getEntity() instanceof PrimordialEntity boss
                && boss.shardStruck(getOwner());
        if (!struck) {
            // Back to the ground, pickable again.
            ItemEntity drop = new ItemEntity(level(), getX(), getY(), getZ(), getItem().copyWithCount(1));
            drop.setDefaultPickUpDelay();
            level().addFreshEntity(drop);
        }
        // Discarded either way: the drop, if any, takes the projectile's place.
        discard();
    }
}
