package dev.vellelio.core.boss;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.FastColor;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A star shot by the boss: either falls straight down from 30 blocks above a
 * marked floor point, or flies as a bolt between two points. Bursts on hit,
 * damaging living entities in its radius and showing its colour in the
 * impact particles. Bolts also inflict darkness. Discarded after 200 ticks.
 */
public class StarFallEntity extends Projectile {
    /**
     * Synced so clients see the colour the server set.
     */
    private static final EntityDataAccessor<Integer> DATA_COLOR =
            SynchedEntityData.defineId(StarFallEntity.class, EntityDataSerializers.INT);
    static final int MAX_LIFE = 200;
    static final int FALL_HEIGHT = 30;

    private float damage = 10f;
    private float radius = 1.5f;
    private boolean darkness;
    /** The floor height the fall marks — NaN = bolt, no mark. */
    private double markY = Double.NaN;
    private int life;

    public StarFallEntity(EntityType<? extends StarFallEntity> type, Level level) {
        super(type, level);
        // Motion is applied by hand in tick(). Gravity would bend both the straight fall and the
        // bolt's line.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * Spawns a star 30 blocks above the marked floor point, falling straight
     * down; the floor under it is marked while it falls.
     */
    public static StarFallEntity fall(ServerLevel level, Entity owner, double x, double floorY,
                                      double z, int color, float damage) {
        StarFallEntity star = new StarFallEntity(BossRegistry.STAR_FALL.get(), level);
        star.setOwner(owner);
        star.setPos(x, floorY + FALL_HEIGHT, z);
        // One block per tick: a fall lands in about 30 ticks, well inside MAX_LIFE.
        star.setDeltaMovement(0.0, -1.0, 0.0);
        star.markY = floorY;
        star.damage = damage;
        star.radius = 2.0f;
        star.setColor(color);
        level.addFreshEntity(star);
        return star;
    }

    /**
     * Spawns a bolt flying from one point towards another: no floor mark,
     * and its burst inflicts darkness.
     */
    public static StarFallEntity bolt(ServerLevel level, Entity owner, Vec3 from, Vec3 to,
                                      int color, float damage) {
        StarFallEntity star = new StarFallEntity(BossRegistry.STAR_FALL.get(), level);
        star.setOwner(owner);
        star.setPos(from);
        Vec3 d = to.subtract(from);
        // Degenerate distance: straight down.
        star.setDeltaMovement(d.lengthSqr() < 1.0e-4 ? new Vec3(0.0, -0.9, 0.0) : d.normalize().scale(0.9));
        star.damage = damage;
        star.radius = 1.5f;
        star.darkness = true;
        star.setColor(color);
        level.addFreshEntity(star);
        return star;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_COLOR, 0xF4F0FF); // cold white by default
    }

    public int getColor() {
        return entityData.get(DATA_COLOR);
    }

    void setColor(int rgb) {
        // Only the low 24 bits are kept, so any alpha or higher bits are dropped before syncing.
        entityData.set(DATA_COLOR, rgb & 0xFFFFFF);
    }

    /** True for straight-down motion (falls), false for bolts. */
    public boolean isFalling() {
        // Going by motion, a bolt aimed straight up or down also counts as falling.
        return getDeltaMovement().horizontalDistanceSqr() < 1.0e-6;
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 motion = getDeltaMovement();

        // Life, hits, the mark and particles are handled only on the server. Both sides apply the
        // move below.
        if (!level().isClientSide) {
            if (++life > MAX_LIFE) {
                discard();
                return;
            }
            HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
            // burst() discards the star, so it must not move any further this tick.
            if (hit.getType() != HitResult.Type.MISS) {
                burst(hit.getLocation());
                return;
            }

            ServerLevel level = (ServerLevel) level();
            // Every second tick only, halving the mark's particle count.
            if (!Double.isNaN(markY) && life % 2 == 0) {
                // The floor mark: a rotating ring under the star that shrinks as the star comes down.
                double progress = Math.max(0.0, getY() - markY) / (double) FALL_HEIGHT;
                double r = radius * (0.4 + 0.6 * progress);
                for (int k = 0; k < 6; k++) {
                    // Six points 60° apart, turning 0.3 rad per tick.
                    double a = life * 0.3 + k * (Math.PI / 3.0);
                    level.sendParticles(GOLD_DUST, getX() + Math.cos(a) * r, markY + 0.1,
                            getZ() + Math.sin(a) * r, 1, 0.0, 0.0, 0.0, 0.0);
                }
            }
            level.sendParticles(ParticleTypes.END_ROD, getX(), getY(), getZ(), 1, 0.05, 0.05, 0.05, 0.0);
        }
        // Moves after the hit test, which checks this tick's path from the old position.
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
    }

    /** Gold dust for the floor mark. */
    static final DustParticleOptions GOLD_DUST =
            // sRGB of 0xE2B42E.
            new DustParticleOptions(new Vector3f(0.886f, 0.706f, 0.180f), 1.2f);

    protected boolean canHitEntity(Entity target) {
        // The same filter decides both the hit and who takes burst damage. The boss, the owner,
        // spectators and warded players are never hit.
        return target instanceof LivingEntity living
                && living.isAlive()
                && !(target instanceof PrimordialEntity)
                && target != getOwner()
                && !(target instanceof ServerPlayer p && (p.isSpectator() || warded(p)));
    }

    /** Players under the firmament ward are not targets. */
    static boolean warded(LivingEntity e) {
        return e.hasEffect(BossRegistry.FIRMAMENT_WARD);
    }

    /** Impact: damage in the radius (AABB + distance check), particles, sound, discard. */
    private void burst(Vec3 at) {
        ServerLevel level = (ServerLevel) level();
        Entity owner = getOwner();
        AABB box = new AABB(at, at).inflate(radius);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, this::canHitEntity)) {
            // The box is a cube, so its corners are cut off by distance, with the target's width
            // allowed. Radius 2 and width 0.6 reach 2.6 blocks.
            if (e.distanceToSqr(at) > (radius + e.getBbWidth()) * (radius + e.getBbWidth())) continue;
            // The owner is credited only when it is a living entity.
            e.hurt(damageSources().mobProjectile(this, owner instanceof LivingEntity living ? living : null), damage);
            if (darkness) {
                // 40 ticks of darkness, two seconds at 20 ticks per second.
                e.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 40, 0), this);
            }
        }

        int c = getColor();
        // Channels 0–255 are scaled to the 0–1 range the dust colour takes.
        DustParticleOptions dust = new DustParticleOptions(new Vector3f(
                FastColor.ARGB32.red(c) / 255f,
                FastColor.ARGB32.green(c) / 255f,
                FastColor.ARGB32.blue(c) / 255f), 1.6f);
        level.sendParticles(dust, at.x, at.y + 0.2, at.z, 24, radius * 0.5, 0.2, radius * 0.5, 0.0);
        level.sendParticles(ParticleTypes.END_ROD, at.x, at.y + 0.3, at.z, 10, 0.2, 0.2, 0.2, 0.15);
        level.playSound(null, at.x, at.y, at.z, BossRegistry.STAR_FALL_IMPACT.get(), SoundSource.HOSTILE, 0.7f, 1.4f);
        discard();
    }

    /**
     * Nothing to read or write, since the star is never saved.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}

    /** Spawned per shot — never saved. */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public boolean isPickable() {
        // Players cannot hit or target the star.
        return false;
    }
}
