/*
 * a straight-flying, gravity-free boss shot whose numbers all come from the BossShots row chosen
 * by its ShotAge. fire() builds a horizontal fan of shots, and setAge() stores the age index in
 * synched data and the row on the server. each server tick either runs the well phase or asks
 * ProjectileUtil for a hit along the motion vector: living hits go to strike(), which pierces
 * while the row allows and otherwise falls through to impact(), and block hits go straight to
 * impact(). impact() hurts everything in range and applies the age's mark, then either discards
 * the shot or turns it into a well that wellStep() runs down to wellEnd().
 */
package dev.vellelio.core.boss;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.FastColor;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * ein geschoss fuer alle {@link ShotAge}-varianten — die age waehlt die
 * {@link BossShots.Shot}-zeile. ein schuss fliegt gerade ohne gravitation, durchschlaegt
 * bis zu {@code pierce} ziele oder schlaegt mit {@code row().radius()}-schaden ein und
 * bleibt bei {@code row().wellTicks() > 0} danach als brunnen stehen.
 */
public class AgeShotEntity extends Projectile {

    /**
     * the age travels as the enum ordinal and is read back through ShotAge.byIndex in age(), so
     * both sides see the same age.
     */
    private static final EntityDataAccessor<Integer> DATA_AGE =
        SynchedEntityData.defineId(AgeShotEntity.class, EntityDataSerializers.INT);
    /**
     * once true, the client tick stops moving the entity, so a well stays at its impact point on
     * both sides.
     */
    private static final EntityDataAccessor<Boolean> DATA_WELL =
        SynchedEntityData.defineId(AgeShotEntity.class, EntityDataSerializers.BOOLEAN);

    /** hoechste lebensdauer in ticks; dazu kommen noch die wellTicks der zeile. */
    public static final int MAX_LIFE = 200;

    /** codec fuer den age-wert im nbt. */
    public static final Codec<ShotAge> AGE_CODEC =
        Codec.STRING.xmap(ShotAge::byKey, a -> a.key);

    /** zeile des aktuellen schusses; gesetzt durch setAge(), bis dahin die STONE-zeile aus defaults(). */
    private BossShots.Shot row = BossShots.defaults().shot(ShotAge.STONE);

    /**
     * server ticks since spawn, including flight time; with MAX_LIFE 200 and wellTicks 60 the shot
     * is discarded on tick 261, whatever phase it is in.
     */
    private int life;
    /** bisher durchschlagene ziele. */
    private int pierced;
    /** verbleibende brunnen-ticks. */
    private int wellLeft;
    /** position des brunnens. */
    private Vec3 wellAt = Vec3.ZERO;
    /** ids bereits durchschlagener ziele, damit keines doppelt getroffen wird. */
    private final Set<Integer> struck = new HashSet<>();

    /**
     * noPhysics means nothing moves the entity for us; tick() adds the delta movement to the
     * position by hand on both sides.
     */
    public AgeShotEntity(EntityType<? extends AgeShotEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * spawnt {@code count} schuesse von {@code from} Richtung {@code to}, facherartig ueber
     * den {@code spreadDeg}-bogen um die schusslinie verteilt; ein einzelner schuss fliegt gerade.
     */
    public static List<AgeShotEntity> fire(ServerLevel level, @Nullable Entity owner,
                                                     BossShots table, ShotAge age,
                                                     Vec3 from, Vec3 to) {
        var row = table.shot(age);
        Vec3 dir = to.subtract(from);
        // if from and to almost coincide (squared length under 1e-6), normalising is meaningless,
        // so the shot aims straight down instead.
        dir = dir.lengthSqr() < 1.0e-6 ? new Vec3(0, -1, 0) : dir.normalize();
        // a row count of zero or below still fires one shot.
        int count = Math.max(1, row.count());
        var out = new ArrayList<AgeShotEntity>(count);
        // the offsets are centred on the aim line: count 3 with spreadDeg 10 gives -10, 0 and +10
        // degrees, and count 2 gives -5 and +5, so only odd counts put a shot on the line itself.
        for (int i = 0; i < count; i++) {
            // einer: gerade, sonst facher ueber den bogen
            double yaw = count == 1 ? 0.0 :
                Math.toRadians(row.spreadDeg()) * (i - (count - 1) / 2.0);
            // yRot turns around the vertical axis, so the fan spreads sideways and each shot keeps
            // the y slope of dir.
            Vec3 d = yaw == 0.0 ? dir : dir.yRot((float) yaw);
            AgeShotEntity e = new AgeShotEntity(BossRegistry.AGE_SHOT.get(), level);
            e.setOwner(owner);
            // setAge must come before addFreshEntity so the first tick already uses this table's
            // row and not the STONE default.
            e.setAge(age, table);
            e.setPos(from);
            // dir is unit length, so speed is blocks per tick: speed 1.5 moves the shot 1.5 blocks
            // each tick.
            e.setDeltaMovement(d.scale(row.speed()));
            level.addFreshEntity(e);
            out.add(e);
        }
        return out;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // index 0 and not-a-well until setAge or impact() overwrite them.
        builder.define(DATA_AGE, 0);
        builder.define(DATA_WELL, false);
    }

    /**
     * only this and isWell() carry server state to the client; row is assigned only by setAge,
     * which runs in fire() and on load.
     */
    public ShotAge age() { return ShotAge.byIndex(entityData.get(DATA_AGE)); }

    public boolean isWell() { return entityData.get(DATA_WELL); }

    public BossShots.Shot row() { return row; }

    /**
     * the row comes from the passed table, so a caller's own table overrides the defaults for this
     * shot.
     */
    void setAge(ShotAge age, BossShots table) {
        entityData.set(DATA_AGE, age.ordinal());
        this.row = table.shot(age);
    }

    /** ARGB-farbe der age, fuer die dust-partikel. */
    public int color() { return age().color(); }

    @Override
    public void tick() {
        super.tick();
        // the client only advances the position for smooth flight; hits, lifetime and the well are
        // all decided on the server.
        if (level().isClientSide) {
            if (!isWell()) {
                Vec3 m = getDeltaMovement();
                setPos(getX() + m.x, getY() + m.y, getZ() + m.z);
            }
            return;
        }
        ServerLevel sl = (ServerLevel) level();
        // the limit is shared by flight and well phase, so a long flight shortens the time left
        // for the well.
        if (++life > MAX_LIFE + row.wellTicks()) {
            discard();
            return;
        }
        if (isWell()) {
            wellStep(sl);
            return;
        }
        // the hit test uses canHitEntity, so already pierced and unhittable entities are passed
        // over.
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        // treffer, einschlag, weiterflug — keine gravitation
        if (hit.getType() == HitResult.Type.ENTITY
                && hit instanceof EntityHitResult eh
                && eh.getEntity() instanceof LivingEntity le) {
            // true means pierces remain and the shot keeps flying this tick; false means it was
            // discarded or became a well.
            if (!strike(sl, le, hit.getLocation())) return;
        } else if (hit.getType() == HitResult.Type.BLOCK) {
            impact(sl, hit.getLocation(), null);
            return;
        }
        // entity hits on non-living entities also reach here, so the shot simply flies on.
        trail(sl, row.trail());
        Vec3 m = getDeltaMovement();
        setPos(getX() + m.x, getY() + m.y, getZ() + m.z);
    }

    private void trail(ServerLevel sl, int density) {
        // a trail density of zero or below draws nothing.
        if (density <= 0) return;
        sl.sendParticles(dust(1.0f), getX(), getY(), getZ(), density, 0.12, 0.12, 0.12, 0.0);
    }

    private DustParticleOptions dust(float size) {
        // the RGB channels of the ARGB colour are scaled to 0..1 and alpha is dropped; a red
        // channel of 255 becomes 1.0.
        int c = color();
        return new DustParticleOptions(
            new Vector3f(FastColor.ARGB32.red(c) / 255f,
                FastColor.ARGB32.green(c) / 255f,
                FastColor.ARGB32.blue(c) / 255f), size);
    }

    /** ziel-auswahl ohne doppeltreffer auf bereits durchschlagene ziele. */
    @Override
    protected boolean canHitEntity(Entity target) {
        // struck stores entity ids, so a pierced target is skipped for the rest of this shot's
        // flight.
        return hittable(target) && !struck.contains(target.getId());
    }

    /**
     * was dieser schuss verwunden kann — lebende ziele ausser dem urwesen, dem besitzer,
     * anderen schuessen, spectator-/creative-spielern und gewardeten spielern.
     */
    private boolean hittable(Entity target) {
        // shared by hit tests, radius damage, chain lightning and the well, so all of them spare
        // the same entities.
        return target instanceof LivingEntity le
            && le.isAlive()
            && !(target instanceof PrimordialEntity)
            && target != getOwner()
            && !(target instanceof AgeShotEntity)
            && !(target instanceof Player p && (p.isSpectator() || p.isCreative()))
            && !(target instanceof ServerPlayer sp && StarFallEntity.warded(sp));
    }

    /**
     * durchschlag-treffer solange noch pierce frei ist, sonst einschlag. rueckgabe
     * {@code false} bricht den tick ab — das geschoss ist verbraucht und darf nicht weiterfliegen.
     */
    private boolean strike(ServerLevel sl, LivingEntity target, Vec3 at) {
        // pierce 0 makes every living hit an impact. with pierce 2: the first target raises
        // pierced to 1 and the shot flies on; the second raises it to 2 and the shot is discarded
        // without a radius impact or well.
        if (row.pierce() > 0 && pierced < row.pierce()) {
            pierced++;
            struck.add(target.getId());
            // unlike impact(), the mark here is applied whatever hurt() returns.
            hurt(target, row.damage());
            mark(sl, target, at);
            sl.sendParticles(dust(1.4f), at.x, at.y, at.z, 8, 0.2, 0.2, 0.2, 0.0);
            sl.playSound(null, at.x, at.y, at.z, SoundEvents.ARROW_HIT, SoundSource.HOSTILE, 1.0f, 0.6f);
            // noch durchschlaege frei -> weiter, sonst verschwinden
            if (pierced < row.pierce()) return true;
            discard();
            return false;
        }
        // the direct target is handed in as prime so impact() lists it once and hurts it even if
        // it is outside the radius test.
        impact(sl, at, target);
        return false;
    }

    /**
     * the owner counts as attacker only when it is living; the boolean result lets impact() skip
     * knockback and mark on targets that took no damage.
     */
    private boolean hurt(LivingEntity e, float amount) {
        Entity owner = getOwner();
        return e.hurt(damageSources().mobProjectile(this,
            owner instanceof LivingEntity le ? le : null), amount);
    }

    /**
     * radius-schaden: alle lebenden ziele im {@code radius()} bekommen {@code damage()},
     * {@code knockback()} und die markierung ihrer {@link ShotAge}.
     *
     * @param prime das direkt getroffene ziel, damit es nicht doppelt gezaehlt wird
     */
    public void impact(ServerLevel sl, Vec3 at, @Nullable LivingEntity prime) {
        float radius = row.radius();
        List<LivingEntity> hit = new ArrayList<>();
        if (prime != null) hit.add(prime);
        // jedes lebendige ziel in reichweite erwischen
        for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class,
                new AABB(at, at).inflate(radius), this::hittable)) {
            if (e == prime) continue;
            if (e.distanceToSqr(at) <= (radius + e.getBbWidth()) * (radius + e.getBbWidth())) {
                hit.add(e);
            }
        }
        for (LivingEntity e : hit) {
            // targets that took no damage get neither knockback nor mark.
            if (!hurt(e, row.damage())) continue;
            if (row.knockback() > 0.0) {
                // passing the impact point minus the target position pushes the target away from
                // the impact, as in vanilla knockback calls.
                e.knockback(row.knockback(), at.x - e.getX(), at.z - e.getZ());
            }
            mark(sl, e, at);
        }
        burstFx(sl, at, hit);
        // the shot becomes a well at the impact point, not at its own flight position; the synched
        // flag stops client motion and switches tick() to wellStep().
        if (row.wellTicks() > 0) {
            // bleibt als brunnen stehen
            wellAt = at;
            wellLeft = row.wellTicks();
            setDeltaMovement(Vec3.ZERO);
            setPos(at.x, at.y, at.z);
            entityData.set(DATA_WELL, true);
        } else {
            discard();
        }
    }

    /** markierung der age auf jedem getroffenen ziel. */
    private void mark(ServerLevel sl, LivingEntity e, Vec3 at) {
        // durations come from the row's named values via ticks(); ages not listed, such as STONE
        // and IRON, leave no mark.
        switch (age()) {
            // bronze: entzuendet das ziel
            case BRONZE -> e.igniteForSeconds((float) row.num("fire_seconds", 0.0));
            // arkan: schweben und blindheit
            case ARCANE -> {
                e.addEffect(new MobEffectInstance(MobEffects.LEVITATION,
                    row.ticks("levitation_seconds"), 0), this);
                e.addEffect(new MobEffectInstance(MobEffects.BLINDNESS,
                    row.ticks("blindness_seconds"), 0), this);
            }
            // elektro: kettenblitz springt zum naechsten ziel
            case ELECTRIC -> chain(sl, e, row.chainHops());
            // information: hunger + verdorren
            case INFORMATION -> {
                e.addEffect(new MobEffectInstance(MobEffects.HUNGER,
                    row.ticks("hunger_seconds"), 0), this);
                e.addEffect(new MobEffectInstance(MobEffects.WITHER,
                    row.ticks("wither_seconds"), 0), this);
            }
            // quanten: einfrieren + verlangsamen
            case QUANTUM -> {
                int freeze = row.ticks("freeze_seconds");
                // max keeps a longer freeze already on the target; with a required 140 ticks and
                // freeze 60 the counter becomes at least 260.
                e.setTicksFrozen(Math.max(e.getTicksFrozen(),
                    e.getTicksRequiredToFreeze() + freeze * 2));
                // amplifier 1 is slowness level II.
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,
                    row.ticks("slowness_seconds"), 1), this);
            }
            default -> {}
        }
    }

    /** kettenblitz: springt bis zu {@code hops} mal zum naechsten ziel im {@code chainRange}-radius. */
    private void chain(ServerLevel sl, LivingEntity from, int hops) {
        // done holds the first target and every hop, so the chain never bounces back to an entity
        // it already hit.
        Set<Integer> done = new HashSet<>();
        LivingEntity cur = from;
        done.add(cur.getId());
        for (int h = 0; h < hops; h++) {
            // best starts at chainRange squared, so only entities closer than the range can win;
            // the nearest one to the current link is taken. with hops 3 up to three further
            // targets are hit, fewer if none is left in range.
            LivingEntity next = null; double best = row.chainRange() * row.chainRange();
            for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class,
                    cur.getBoundingBox().inflate(row.chainRange()), this::hittable)) {
                double d = e.distanceToSqr(cur);
                if (!done.contains(e.getId()) && d < best) { best = d; next = e; }
            }
            if (next == null) break;
            done.add(next.getId());
            Vec3 a = cur.position().add(0, cur.getBbHeight() / 2, 0);
            Vec3 b = next.position().add(0, next.getBbHeight() / 2, 0);
            // funkenlinie zwischen den zielen
            for (int k = 0; k <= 8; k++) {
                Vec3 p = a.lerp(b, k / 8.0);
                sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z, 2, 0.1, 0.1, 0.1, 0.02);
            }
            // chain targets only take chainDamage and are not marked, so a chain never starts
            // another chain.
            hurt(next, row.chainDamage());
            cur = next;
        }
    }

    /** einschlag-partikel und ton pro {@link ShotAge}. */
    private void burstFx(ServerLevel sl, Vec3 at, List<LivingEntity> hit) {
        // dust spreads over half the radius around the impact point.
        sl.sendParticles(dust(1.6f), at.x, at.y + 0.2, at.z, 20,
            row.radius() * 0.5, 0.2, row.radius() * 0.5, 0.0);
        // defaults used for any age whose case below leaves them unchanged.
        SoundEvent sound = SoundEvents.GENERIC_EXPLODE.value();
        float pitch = 1.0f;
        switch (age()) {
            case STONE -> {                       // grosse explosion
                sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, at.x, at.y, at.z, 1, 0, 0, 0, 0);
                pitch = 0.8f;
            }
            case BRONZE -> {                      // flammengarbe
                sl.sendParticles(ParticleTypes.FLAME, at.x, at.y + 0.3, at.z, 24, 0.6, 0.4, 0.6, 0.05);
                sound = SoundEvents.FIRECHARGE_USE;
            }
            case IRON -> sound = SoundEvents.ARROW_HIT;           // klirren
            case ARCANE -> {
                sl.sendParticles(ParticleTypes.WITCH, at.x, at.y + 0.5, at.z, 20, 0.6, 0.6, 0.6, 0.1);
                sound = SoundEvents.ILLUSIONER_CAST_SPELL;
            }
            case ELECTRIC -> {
                // ein rein visueller blitz, ohne schaden und feuer
                LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(sl);
                if (bolt != null) {
                    bolt.moveTo(at.x, at.y, at.z);
                    bolt.setVisualOnly(true);
                    sl.addFreshEntity(bolt);
                }
                sound = SoundEvents.LIGHTNING_BOLT_IMPACT;
            }
            case INDUSTRIAL -> {                                              // verlangsamende / giftige wolke
                AreaEffectCloud cloud = new AreaEffectCloud(sl, at.x, at.y, at.z);
                cloud.setOwner(getOwner() instanceof LivingEntity le ? le : null);
                cloud.setRadius((float) row.num("cloud_radius", 2.5));
                cloud.setDuration(row.ticks("cloud_seconds"));
                // with both growth rates at zero the cloud keeps its radius for its whole
                // duration.
                cloud.setRadiusOnUse(0f); cloud.setRadiusPerTick(0f);
                cloud.setParticle(ParticleTypes.CLOUD);
                int slow = (int) row.num("slowness", 1);
                int poison = (int) row.num("poison", 0);
                if (slow > 0) cloud.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, slow - 1));
                if (poison > 0) cloud.addEffect(new MobEffectInstance(MobEffects.POISON, 40, poison - 1));
                sl.addFreshEntity(cloud);
                sound = SoundEvents.FIRE_EXTINGUISH; pitch = 0.6f;
            }
            case INFORMATION -> {
                sl.sendParticles(ParticleTypes.ENCHANT, at.x, at.y + 0.5, at.z, 20, 0.5, 0.5, 0.5, 0.3);
                sound = SoundEvents.AMETHYST_BLOCK_BREAK; pitch = 1.4f;
            }
            case SPACE -> {
                sl.sendParticles(ParticleTypes.REVERSE_PORTAL, at.x, at.y + 0.5, at.z, 30, 1.0, 0.5, 1.0, 0.05);
                sound = SoundEvents.PORTAL_TRIGGER; pitch = 1.6f;
            }
            case SINGULARITY -> {                            // mikro-singularitaet
                sl.sendParticles(ParticleTypes.SQUID_INK, at.x, at.y + 0.5, at.z, 30, 0.8, 0.8, 0.8, 0.02);
                sound = SoundEvents.PORTAL_TRIGGER; pitch = 0.4f;
            }
            case QUANTUM -> {                      // quanten: schneeflocken-ring, glasbruch
                for (int i = 0; i < 24; i++) {
                    // 24 steps of PI/12 (15 degrees) close a full ring at the shot's radius.
                    double a = i * Math.PI / 12;
                    sl.sendParticles(ParticleTypes.SNOWFLAKE, at.x + Math.cos(a) * row.radius(), at.y + 0.2,
                        at.z + Math.sin(a) * row.radius(), 1, 0, 0.05, 0, 0.01);
                }
                sound = SoundEvents.GLASS_BREAK; pitch = 0.7f;
            }
        }
        // STONE plays at volume 1.2, every other age at 0.8.
        sl.playSound(null, at.x, at.y, at.z, sound, SoundSource.HOSTILE,
            age() == ShotAge.STONE ? 1.2f : 0.8f, pitch);
    }

    /**
     * brunnen-zug: zieht lebende ziele (bei {@code SINGULARITY} auch items und projektile)
     * im {@code wellRadius} Richtung {@code wellAt}. am ende folgt {@link #wellEnd}.
     */
    private void wellStep(ServerLevel sl) {
        double r = row.wellRadius();
        boolean hole = age() == ShotAge.SINGULARITY;
        // the box is a cube of half-size r, trimmed to a sphere below; getEntities leaves this
        // shot itself out.
        for (Entity e : sl.getEntities(this, new AABB(wellAt, wellAt).inflate(r),
                e -> pulled(e, hole))) {
            // the pull aims from the entity's mid-height toward the well centre.
            Vec3 d = wellAt.subtract(e.position().add(0, e.getBbHeight() * 0.5, 0));
            double dist = d.length();
            // closer than 0.3 is skipped so the division below never nears zero and entities at
            // the centre are not flung back and forth.
            if (dist > r || dist < 0.3) continue;
            // d / dist is unit length, so the pull has length pull() at any distance: pull 0.3
            // adds 0.3 blocks per tick toward the centre.
            Vec3 v = d.scale(row.pull() / dist);
            if (e instanceof LivingEntity) {
                // living targets keep 60 % of their speed plus the pull; hurtMarked makes the
                // server send the new velocity to players.
                e.setDeltaMovement(e.getDeltaMovement().scale(0.6).add(v));
                e.hurtMarked = true;
            } else {
                // items and projectiles keep half their speed and get double pull.
                e.setDeltaMovement(e.getDeltaMovement().scale(0.5).add(v.scale(2.0)));
                // projectiles of this shot's owner survive; everything else pulled within one
                // block of the centre is removed.
                if (hole && dist < 1.0 && !(e instanceof Projectile p && p.getOwner() == getOwner())) {
                    // das schwarze loch verschluckt items und fremde projektile nahe der mitte
                    e.discard();
                }
            }
        }
        // particles every second tick orbit at 0.6 r, the angle moving 0.8 radians between drawn
        // frames.
        if (life % 2 == 0) {
            double a = life * 0.4;
            sl.sendParticles(hole ? ParticleTypes.SQUID_INK : ParticleTypes.REVERSE_PORTAL,
                wellAt.x + Math.cos(a) * r * 0.6, wellAt.y + 0.5, wellAt.z + Math.sin(a) * r * 0.6,
                3, 0.2, 0.3, 0.2, 0.0);
            sl.sendParticles(dust(1.2f), wellAt.x, wellAt.y + 0.5, wellAt.z, 2, 0.3, 0.3, 0.3, 0.0);
        }
        // with wellLeft 60 the pull runs 60 times, then the end effect fires and the shot is
        // removed.
        if (--wellLeft > 0) return;
        wellEnd(sl, hole);
        discard();
    }

    /**
     * wer in den brunnen gezogen wird: lebende ziele immer, items oder
     * projektile nur bei {@code SINGULARITY}.
     */
    private boolean pulled(Entity e, boolean hole) {
        // living entities follow the same rules as hits, so owner, boss and shots are never
        // pulled.
        if (e instanceof LivingEntity) return hittable(e);
        if (!hole) return false;
        // star falls and other age shots are never pulled, even by a singularity.
        return e instanceof ItemEntity
            || (e instanceof Projectile p && !(p instanceof StarFallEntity) && !(p instanceof AgeShotEntity));
    }

    /**
     * {@code SINGULARITY} implodiert mit {@code implosionDamage()} im {@code implosionRadius()};
     * sonst stoesst der brunnen die ziele im {@code wellRadius()} mit {@code push()} weg und hoch.
     */
    private void wellEnd(ServerLevel sl, boolean hole) {
        // a singularity ends with its own radius; other wells reuse the pull radius.
        double r = hole ? row.implosionRadius() : row.wellRadius();
        for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class,
                new AABB(wellAt, wellAt).inflate(r), this::hittable)) {
            // trims the cube query to a sphere of radius r.
            if (e.distanceToSqr(wellAt) > r * r) continue;
            if (hole) {
                hurt(e, row.implosionDamage());
            } else {
                // targets are pushed away from the centre and lifted by 0.4 on top of it.
                e.knockback(row.push(), wellAt.x - e.getX(), wellAt.z - e.getZ());
                e.setDeltaMovement(e.getDeltaMovement().add(0, 0.4, 0));
                e.hurtMarked = true;
            }
        }
        if (hole) {
            sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, wellAt.x, wellAt.y + 0.5, wellAt.z, 2, 0.5, 0.5, 0.5, 0);
            sl.sendParticles(ParticleTypes.FLASH, wellAt.x, wellAt.y + 0.5, wellAt.z, 1, 0, 0, 0, 0);
            sl.playSound(null, wellAt.x, wellAt.y, wellAt.z,
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 2.0f, 0.5f);
        } else {
            sl.sendParticles(ParticleTypes.SONIC_BOOM, wellAt.x, wellAt.y + 0.5, wellAt.z, 1, 0, 0, 0, 0);
            sl.playSound(null, wellAt.x, wellAt.y, wellAt.z,
                SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 1.0f, 1.5f);
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // the age is written as its key string; if encoding fails no Age tag is written.
        AGE_CODEC.encodeStart(NbtOps.INSTANCE, age()).result().ifPresent(t -> tag.put("Age", t));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        Tag age = tag.get("Age");
        // a loaded shot takes its row from the defaults, not from the table it was fired with; a
        // missing or unreadable Age leaves the current row.
        if (age != null) AGE_CODEC.parse(NbtOps.INSTANCE, age)
            .result().ifPresent(a -> setAge(a, BossShots.defaults()));
    }

    /**
     * the entity is not written with its chunk, so shots never survive a save and reload.
     */
    @Override
    public boolean shouldBeSaved() { return false; }

    @Override
    public boolean isPickable() { return false; }

    /**
     * kept true alongside the constructor's setNoGravity so the shot stays gravity-free.
     */
    @Override
    public boolean isNoGravity() { return true; }
}
