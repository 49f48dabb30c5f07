package dev.vellelio.core.boss;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.config.ServerConfig;
import dev.vellelio.core.origin.OriginArena;
import dev.vellelio.core.origin.OriginSavedData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Primordial: the final boss, fought in three phases.
 *
 * This class holds the fight: health band walls per phase, the Gathering
 * formula for the effective health, the leash and wipe rules, the five
 * abilities of {@link PrimordialAbility}, the phase transitions, the
 * counterplay that opens the veil (weak node, keel, consecrated shard), the
 * phase-3 altar shield and the death.
 *
 * Helpers live next door: {@link FightModel}, {@link ShotSequence},
 * {@link PrimordialGeometry}, {@link ArenaLights} and {@link PrimordialAbility}.
 */
public class PrimordialEntity extends Monster implements GeoEntity {

    // ── synced state ──
    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.defineId(PrimordialEntity.class, EntityDataSerializers.INT);
    /**
     * Ordinal of the running ability; endAbility writes 0 when none runs.
     */
    private static final EntityDataAccessor<Integer> DATA_ABILITY =
            SynchedEntityData.defineId(PrimordialEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_VEIL =
            SynchedEntityData.defineId(PrimordialEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Index 0 to 8 of the lit ornament node, or -1 when none is lit; the volley and the beam do
     * nothing while it is -1.
     */
    private static final EntityDataAccessor<Integer> DATA_NODE =
            SynchedEntityData.defineId(PrimordialEntity.class, EntityDataSerializers.INT);
    /** Beam heading in degrees; {@link #NO_BEAM} when no beam rakes the arena. */
    private static final EntityDataAccessor<Float> DATA_BEAM =
            SynchedEntityData.defineId(PrimordialEntity.class, EntityDataSerializers.FLOAT);
    /** The phase-3 shield is up (until all four arena altars burn). */
    private static final EntityDataAccessor<Boolean> DATA_SHIELD =
            SynchedEntityData.defineId(PrimordialEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * A heading far outside any real angle, so "no beam" can never be read as a beam at some
     * angle.
     */
    public static final float NO_BEAM = -1000.0f;

    /** Base max health. */
    public static final float MAX_HEALTH = 1024.0f;
    /**
     * Per-attacker window in ticks. The same value paces the shield's block sound and decides
     * which lastHit entries are pruned.
     */
    public static final int IFRAMES = 10;

    // ── ability pacing shared with the renderer ──
    /** Keel slam hits at this ability tick. */
    public static final int SLAM_IMPACT = 30;
    /** The keel rests on the floor until this tick, then rises. */
    public static final int SLAM_REST_END = 70;
    /** Node volley fires at this tick. */
    public static final int VOLLEY_FIRE = 20;
    /** Star beam starts sweeping at this tick. */
    public static final int BEAM_START = 20;
    /** The pull starts drawing players in at this tick. */
    public static final int PULL_START = 10;
    /** The pull ends here; the keel falls at {@link #PULL_IMPACT}. */
    public static final int PULL_END = 50;
    /**
     * Between PULL_END and this tick the keel drops (see slamHeight). The impact reuses the slam's
     * damage and radius.
     */
    public static final int PULL_IMPACT = 65;
    /** After the pull's impact the keel rests until this tick. */
    public static final int PULL_REST_END = 85;
    /** Shatter bursts at this tick. */
    public static final int SHATTER_PEAK = 30;
    /** Lock after entering phase 2. */
    public static final int PHASE2_LOCK = 20;
    /** Lock after entering phase 3. */
    public static final int PHASE3_LOCK = 40;
    /** Veil openers: melee, ranged, shard, in ticks. */
    public static final int VEIL_MELEE = 120;
    public static final int VEIL_RANGED = 80;
    /**
     * A shard opens the veil for 160 ticks, or 80 once enraged (see openVeil).
     */
    public static final int VEIL_SHARD = 160;
    /** Death: 60 ticks of particles, then the flash and removal. */
    public static final int DEATH_TICKS = 60;
    public static final int SHARDS_PER_SHATTER = 6;
    /**
     * 1200 ticks, one minute, before an unclaimed shard despawns.
     */
    public static final int SHARD_LIFESPAN = 1200;

    /**
     * Ticks after one ability ends before the next may start. This is on top of each ability's own
     * cooldown.
     */
    static final int GAP = 30;

    /** Per-ability cooldown, indexed by ability ordinal. */
    static final int[] COOLDOWN = {0, 240, 160, 300, 400, 500};

    /** Ability damage. */
    static final float SLAM_DAMAGE = 18f;
    /**
     * Horizontal radius of the slam. slamImpact tests it as a true circle after the box query.
     */
    static final float SLAM_RADIUS = 5f;
    static final float VOLLEY_DAMAGE = 10f;
    static final float BEAM_DAMAGE = 8f;
    static final float STAR_DAMAGE = 14f;

    /** The leash rule: past this horizontal distance from home it returns there. */
    public static final double LEASH = 24.0;
    /** Chase abilities go no further than this from home (x/z). */
    static final double DRIFT_LIMIT = 10.0;
    /** The range in which players count as present. */
    static final double ARENA = 48.0;
    /** Pull range; outside it players are not drawn in. */
    static final double PULL_RANGE = 24.0;

    /**
     * Blocks per tick. move() covers at most this much horizontal distance each tick. Example: at
     * 0.375 the way back across the 24-block leash takes 64 ticks.
     */
    static final double IDLE_SPEED = 0.15;
    static final double CHASE_SPEED = 0.5;
    static final double RETURN_SPEED = 0.375;
    /**
     * Radians per tick of the idle orbit. One lap of the 4-block circle takes about 628 ticks.
     */
    static final double ORBIT_PER_TICK = 0.01;
    /**
     * The most the yaw turns per tick towards the nearest target; a half turn takes 30 ticks.
     */
    static final float TURN_PER_TICK = 6.0f;

    // ── phase-3 jump: teleport behind a random player ──
    public static final int JUMP_TICKS = 300;
    static final double JUMP_BEHIND = 3.0;
    /**
     * Smaller than LEASH, so a jump never lands where the leash would pull it straight back home.
     */
    static final double JUMP_LEASH = 20.0;

    // ── animations ──
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation SPLIT = RawAnimation.begin().thenLoop("split");
    private static final RawAnimation DIE = RawAnimation.begin().thenPlayAndHold("die");
    private static final RawAnimation VEIL_OPENED = RawAnimation.begin().thenPlayAndHold("veil_open");
    private static final RawAnimation VEIL_CLOSED =
            RawAnimation.begin().thenPlayAndHold("veil_close");
    private static final RawAnimation HURT = RawAnimation.begin().thenPlay("hurt");
    /**
     * The NONE slot stays null. The ability controller stops before it indexes this array.
     */
    private static final RawAnimation[] ABILITY_ANIMS =
            new RawAnimation[PrimordialAbility.values().length];

    static {
        for (PrimordialAbility a : PrimordialAbility.values()) {
            if (a != PrimordialAbility.NONE) {
                ABILITY_ANIMS[a.ordinal()] = RawAnimation.begin().thenPlay(a.animation);
            }
        }
    }

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private final ServerBossEvent bossEvent = new ServerBossEvent(
            Component.translatable("entity.vellelio.primordial"),
            BossEvent.BossBarColor.PURPLE,
            BossEvent.BossBarOverlay.NOTCHED_6);

    // ── fight state (server; persisted) ──
    private boolean initialised;
    private Vec3 home = Vec3.ZERO;
    private double floorY;
    /**
     * Stays 0 until it is set or counted. initFight counts the players present only while it is
     * still 0.
     */
    private int partySize;
    private int fightTicks;
    /** Ticks after a phase change during which it takes no damage and starts no ability. */
    private int phaseLock;
    /**
     * Counts down in fightStep. closeVeil runs on the tick it reaches 0.
     */
    private int veilTicks;

    private PrimordialAbility ability = PrimordialAbility.NONE;
    private int abilityTick;
    /**
     * Fight tick, by ability ordinal, from which that ability may start again.
     */
    private final int[] nextReady = new int[PrimordialAbility.values().length];
    /**
     * Fight tick from which any ability may start; endAbility sets it GAP ticks ahead.
     */
    private int globalReady;

    /** Per-attacker i-frame clock: hits come from several players at once. */
    private final Map<UUID, Integer> lastHit = new HashMap<>();

    /**
     * Lights put out on the first phase change. A non-empty list also marks that this has
     * happened. It is saved so a later load can still relight them.
     */
    private final List<BlockPos> darkened = new ArrayList<>();
    private int starTimer;
    private int lonelyTicks;
    /**
     * Idle orbit angle in radians; it grows without bound.
     */
    private double orbit;

    // ── shot ring, melee and storm ──
    private BossShots shotTable = BossShots.defaults();
    /** The shot pattern cursor: index + cycle + timer. */
    private ShotSequence sequence = new ShotSequence(shotTable);
    /** Cooldown after a melee strike connects. */
    private int meleeTimer;
    /** Ticks towards the next storm bolt. */
    private int stormTimer;

    /** Ticks towards the next phase-3 jump. */
    private int jumpTimer;
    /** Ring segments this boss has launched. */
    private int shotsFired;
    /** Melee strikes landed by this boss. */
    private int meleeStrikes;
    /** Storm bolts struck by this boss. */
    private int stormBolts;

    /** Smoothed body tilt used by the renderer. */
    public float clientTilt = Float.NaN;

    public PrimordialEntity(EntityType<? extends PrimordialEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true; // it moves by setPos, not physics
        this.setNoGravity(true);
        this.setPersistenceRequired(); // it does not despawn
        this.xpReward = 0;
        if (!level.isClientSide) {
            this.addTag("vellelio.final_boss");
        }
    }

    /**
     * ATTACK_DAMAGE is 0 because every strike here passes its own damage figure.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.ARMOR, 12.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 8.0D)
                // it cannot be knocked around the arena
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.FOLLOW_RANGE, 64.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.2D)
                .add(Attributes.ATTACK_DAMAGE, 0.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The fight starts in phase 1 with no node lit (-1) and no beam.
        builder.define(DATA_PHASE, 1);
        builder.define(DATA_ABILITY, 0);
        builder.define(DATA_VEIL, false);
        builder.define(DATA_NODE, -1);
        builder.define(DATA_BEAM, NO_BEAM);
        builder.define(DATA_SHIELD, false);
    }

    /** No goals: the fight is driven by {@link #fightStep}. */
    @Override
    protected void registerGoals() {}

    // ── synced reads ──

    public int phase() {
        return entityData.get(DATA_PHASE);
    }

    public PrimordialAbility ability() {
        return PrimordialAbility.byId(entityData.get(DATA_ABILITY));
    }

    public boolean veilOpen() {
        return entityData.get(DATA_VEIL);
    }

    /**
     * The phase-3 shield: up until all four arena altars burn.
     * While up the boss takes no damage ({@link #hurt} refuses).
     */
    public boolean shielded() {
        return entityData.get(DATA_SHIELD);
    }

    public int shieldTicks() {
        return shieldTicks;
    }

    public int litNode() {
        return entityData.get(DATA_NODE);
    }

    /** Beam heading in degrees, or {@link #NO_BEAM}. */
    public float beamYaw() {
        return entityData.get(DATA_BEAM);
    }

    public int abilityTick() {
        return abilityTick;
    }

    public int veilTicks() {
        return veilTicks;
    }

    public int partySize() {
        return partySize;
    }

    /** The hover centre. */
    public Vec3 home() {
        return home;
    }

    public double floorY() {
        return floorY;
    }

    public int phaseLock() {
        return phaseLock;
    }

    public List<BlockPos> darkened() {
        return List.copyOf(darkened);
    }

    public ShotSequence shotSequence() {
        return sequence;
    }

    public BossShots shotTable() {
        return shotTable;
    }

    /** Ring segments launched by this boss. */
    public int shotsFired() {
        return shotsFired;
    }

    /** Melee strikes landed by this boss. */
    public int meleeStrikes() {
        return meleeStrikes;
    }

    /** Storm bolts struck by this boss. */
    public int stormBolts() {
        return stormBolts;
    }

    // ── the Gathering formula ──

    /** Sets the party size, at least one. */
    public void setPartySize(int n) {
        // A count of 0 or less becomes 1, so the pool is never below the one-player value.
        this.partySize = Math.max(1, n);
    }

    /** Effective health for the joined party (Gathering). */
    public double effectivePool() {
        double f = ServerConfig.bossPerPlayer();
        // Example: effective health 4000, per-player 0.5, party of 3 gives 4000 × (1 − 0.5 + 1.5)
        // = 8000. A party of one always gets the base figure. With a per-player factor of 0 the
        // party size makes no difference.
        return ServerConfig.bossEffectiveHealth() * (1.0 - f + f * Math.max(1, partySize));
    }

    /** The factor that turns one hit's damage into damage against max health:
     *  max health over the effective pool, times the veil factor while the
     *  veil is closed. */
    public float damageFactor() {
        // Example: max health 1024 against a pool of 8192 gives 0.125. With a closed-veil factor
        // of 0.5 it becomes 0.0625, so a 20-point hit removes 1.25 health.
        return (float) (getMaxHealth() / effectivePool() * (veilOpen() ? 1.0 : ServerConfig.bossVeilFactor()));
    }

    /** The health floor of the current phase. */
    public float phaseFloor() {
        return switch (phase()) {
            // These fractions must match checkPhase. At 1024 max health the walls are 706.56 and
            // 389.12.
            case 1 -> getMaxHealth() * 0.69f;
            case 2 -> getMaxHealth() * 0.38f;
            default -> 0f;
        };
    }

    /**
     * Scales damage after armour: caps it, applies the damage factor and, before
     * phase 3, keeps it from taking health below the phase floor.
     */
    public float scaleDamage(DamageSource source, float afterArmour) {
        // Damage that bypasses invulnerability is not scaled.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return afterArmour;
        }
        // A cap of 0 or less means hits are not capped.
        double cap = ServerConfig.bossHitCap();
        float d = (cap > 0.0 ? Math.min(afterArmour, (float) cap) : afterArmour)
                * damageFactor();
        // Before phase 3 a hit stops at the phase floor.
        if (phase() < 3) {
            // Example: at health 710 with the wall at 706.56, a scaled hit of 7.5 lands only 3.44
            // and health stops on the wall. The max with 0 keeps the result from going negative
            // when health already sits under the wall.
            d = Math.min(d, Math.max(0f, getHealth() - phaseFloor()));
        }
        return d;
    }

    boolean enraged() {
        // Minutes times 1200 ticks. Example: an enrage of 10 minutes is reached at fight tick
        // 12000.
        return fightTicks >= ServerConfig.bossEnrageMinutes() * 1200;
    }

    /** The starfall escalation's own, later clock. */
    boolean starfallEnraged() {
        return fightTicks >= ServerConfig.bossStarfallEnrageMinutes() * 1200;
    }

    // ── fight lifecycle ──

    /** Anchors home, counts the party, loads the shot table and announces the fight. */
    public void initFight() {
        // Runs once. A boss loaded with a saved home already counts as initialised and keeps its
        // anchor.
        if (initialised || !(level() instanceof ServerLevel sl)) return;
        initialised = true;
        // In the origin arena home sits above the altar; elsewhere above where it stands.
        if (ArenaLights.applies(sl)) {
            BlockPos a = OriginArena.ALTAR;
            floorY = a.getY();
            home = new Vec3(a.getX() + 0.5, floorY + 7.0, a.getZ() + 0.5);
        } else {
            floorY = blockPosition().getY();
            home = new Vec3(getX(), floorY + 7.0, getZ());
        }
        addTag("vellelio.final_boss");
        // This count includes creative players. A size set earlier or restored from the save is
        // kept.
        if (partySize <= 0) partySize = Math.max(1, nearbyPlayers(false).size());
        // Keep any pattern restored from the save, re-read the table.
        shotTable = BossShotsService.table(sl.getServer());
        // A new cursor over the re-read table that carries on from the old index, cycle and timer.
        ShotSequence fresh = new ShotSequence(shotTable);
        fresh.load(sequence.index(), sequence.cycle(), sequence.timer());
        sequence = fresh;
        // The volley may start from fight tick 60 and the slam from 100, so the volley opens the
        // fight. The later phases set their own timers on entry.
        nextReady[PrimordialAbility.NODE_VOLLEY.ordinal()] = 60;
        nextReady[PrimordialAbility.KEEL_SLAM.ordinal()] = 100;

        title(Component.translatable("entity.vellelio.primordial")
                        .withStyle(ChatFormatting.DARK_PURPLE),
                Component.translatable("vellelio.boss.primordial.wake").withStyle(ChatFormatting.GRAY),
                null);
        sound(BossRegistry.IDLE.get(), 2f, 1f);
        VellelioCore.LOGGER.info(
                "The Primordial wakes at {} in {} for a Gathering of {} (effective health {}); {}",
                BlockPos.containing(home), sl.dimension().location(), partySize,
                Math.round(effectivePool()),
                new FightModel.Settings(ServerConfig.bossEffectiveHealth(), ServerConfig.bossPerPlayer(),
                        ServerConfig.bossVeilFactor(), ServerConfig.bossHitCap()).describe(partySize, shotTable));
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) {
            if (!initialised) initFight();
            bossEvent.setProgress(Mth.clamp(getHealth() / getMaxHealth(), 0f, 1f));
        }
        // Body and head follow the yaw: it turns on the spot.
        yBodyRot = getYRot();
        yBodyRotO = yRotO;
        yHeadRot = getYRot();
        yHeadRotO = yRotO;
    }

    /** The server AI step runs the fight. */
    @Override
    protected void customServerAiStep() {
        fightStep();
    }

    /**
     * The fight loop. Server-side; it stops once the boss is dying.
     */
    public void fightStep() {
        // Does nothing on the client or once dying, so only tickDeath runs during the death.
        if (!(level() instanceof ServerLevel sl) || isDeadOrDying()) return;
        if (!initialised) initFight();
        fightTicks++;
        // The lock and veil count down before the leash and wipe checks. They therefore still
        // expire on ticks that return early.
        if (phaseLock > 0) phaseLock--;
        if (veilTicks > 0 && --veilTicks == 0) closeVeil();
        stepShield(sl);
        // Drop expired per-attacker i-frame entries.
        if (fightTicks % 200 == 0) {
            // Entries older than IFRAMES block nothing any more. Pruning them every 200 fight
            // ticks keeps the map from holding every past attacker.
            lastHit.values().removeIf(t -> tickCount - t > IFRAMES);
        }
        // Too far from home: it ends its ability and returns there.
        if (leash()) return;
        // Nobody near for long enough: it withdraws.
        if (wipe(sl)) return;

        // Order matters. The ability steps first, so move() and targetHeight() read this tick's
        // abilityTick. turn() runs after move(), so it aims from the new position.
        stepAbility(sl);
        stepStarfall(sl);
        stepRing(sl);
        stepMelee(sl);
        stepJump(sl);
        stepStorm(sl);
        move();
        turn();
        ambient(sl);
    }

    /** When the shot sequence is due, fires one segment at a random target.
     *  Paused during the shatter and the phase lock. */
    private void stepRing(ServerLevel sl) {
        // Like hurt(), the ring pauses while the shatter runs and during the phase lock.
        if (ability == PrimordialAbility.SHATTER || phaseLock > 0) return;
        List<Player> tg = targets();
        if (tg.isEmpty()) return;
        ShotAge age = sequence.tick(phase());
        // null means no segment is due this tick.
        if (age == null) return;
        fireSegment(sl, age, tg.get(random.nextInt(tg.size())));
    }

    /** Fires the age's shots from its node at the target. */
    public List<AgeShotEntity> fireSegment(ServerLevel sl, ShotAge age, Player target) {
        Vec3 from = nodeWorld(age.ordinal());
        // Aimed 0.3 below the eyes. The charge pitch rises 0.05 per age ordinal.
        Vec3 to = target.getEyePosition().add(0.0, -0.3, 0.0);
        shotsFired++;
        sl.sendParticles(ParticleTypes.FLASH, from.x, from.y, from.z, 1, 0, 0, 0, 0);
        sound(BossRegistry.CHARGE.get(), 1.2f, 1.4f + 0.05f * age.ordinal());
        return AgeShotEntity.fire(sl, this, shotTable, age, from, to);
    }

    // ── melee + storm ──

    /**
     * Melee strike at every target in range; once one connects, the table's
     * cooldown starts.
     */
    private void stepMelee(ServerLevel sl) {
        // Counts down and falls through on the tick it reaches 0. A cooldown of N therefore
        // strikes again N ticks later; at 0 it tries every tick.
        if (meleeTimer > 0 && --meleeTimer > 0) return;
        if (ability == PrimordialAbility.SHATTER || phaseLock > 0) return;
        BossShots.Melee m = shotTable.melee();
        boolean struck = false;
        for (Player p : targets()) {
            double dx = p.getX() - getX();
            double dz = p.getZ() - getZ();
            if (dx * dx + dz * dz > m.range() * m.range()) continue;
            // Vertical band from one block under the floor to eight blocks over the boss.
            if (p.getY() < floorY - 1.0 || p.getY() > getY() + 8.0) continue;
            if (p.hurt(damageSources().mobAttack(this), m.damage())) {
                // knockback takes the direction towards the source, so this pushes players away
                // from the boss.
                p.knockback(m.knockback(), getX() - p.getX(), getZ() - p.getZ());
                sl.sendParticles(ParticleTypes.SWEEP_ATTACK, p.getX(), p.getY() + 1.0,
                        p.getZ(), 1, 0, 0, 0, 0);
                struck = true;
            }
        }
        // No hit: try again next tick.
        if (!struck) return;
        // The counter and cooldown advance once per tick that lands on anyone, however many
        // players it hit.
        meleeStrikes++;
        meleeTimer = m.cooldownTicks();
        sound(BossRegistry.SLAM.get(), 2f, 1.3f);
    }

    /**
     * Phase-3 jump: vanishes in REVERSE_PORTAL particles and reappears behind a
     * random target in PORTAL particles, only while no ability runs.
     */
    private void stepJump(ServerLevel sl) {
        if (phase() < 3 || ability != PrimordialAbility.NONE) return;
        // The timer counts only in phase 3 with no ability running. A jump comes after 300 such
        // ticks (15 s), and abilities postpone it.
        if (++jumpTimer < JUMP_TICKS) return;
        // Reset before the target check, so an empty arena restarts the wait.
        jumpTimer = 0;
        List<Player> tg = targets();
        if (tg.isEmpty()) return;
        Player p = tg.get(random.nextInt(tg.size()));
        // Behind the player's facing in the horizontal plane, clamped to the
        // jump radius around home.
        Vec3 look = p.getLookAngle();
        Vec3 back = new Vec3(look.x, 0, look.z);
        // Looking almost straight up or down leaves a horizontal facing under 0.01 long, so a
        // fixed direction is used instead.
        back = back.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, -1) : back.normalize();
        double x = p.getX() - back.x * JUMP_BEHIND;
        double z = p.getZ() - back.z * JUMP_BEHIND;
        double dx = x - home.x;
        double dz = z - home.z;
        double d = Math.sqrt(dx * dx + dz * dz);
        // Example: a landing spot 25 blocks from home is pulled in to 20 blocks along the same
        // line.
        if (d > JUMP_LEASH) {
            x = home.x + dx * JUMP_LEASH / d;
            z = home.z + dz * JUMP_LEASH / d;
        }
        sl.sendParticles(ParticleTypes.REVERSE_PORTAL, getX(), getY() + 3, getZ(),
                60, 2.0, 3.0, 2.0, 0.1);
        // The hover height is fixed at floor + 7, well inside the leash's 12-block vertical band.
        setPos(x, floorY + 7.0, z);
        sl.sendParticles(ParticleTypes.PORTAL, x, getY() + 3, z, 60, 2.0, 3.0, 2.0, 0.1);
        sound(SoundEvents.ENDERMAN_TELEPORT, 3f, 0.5f);
        // atan2 gives the angle from +x. Subtracting 90 turns it into a Minecraft yaw, where 0
        // faces +z.
        setYRot((float) (Mth.atan2(p.getZ() - z, p.getX() - x) * Mth.RAD_TO_DEG) - 90f);
    }

    /** In the origin arena, one visual lightning bolt per storm interval at a
     *  random spot in the outer part of the arena. */
    private void stepStorm(ServerLevel sl) {
        if (!ArenaLights.applies(sl)) return;
        if (++stormTimer < shotTable.stormIntervalTicks(phase())) return;
        stormTimer = 0;
        double r = OriginArena.radius();
        // Bolts land from 0.6 × radius out to radius − 2. Example: radius 30 gives 18 to 28 blocks
        // from home.
        double dist = r * 0.6 + random.nextDouble() * (r * 0.4 - 2.0);
        double a = random.nextDouble() * Math.PI * 2.0;
        strikeVisual(sl, home.x + Math.cos(a) * dist, floorY, home.z + Math.sin(a) * dist);
        stormBolts++;
    }

    /** Spawns a visual-only lightning bolt: flash and sound, no fire, no damage. */
    public static void strikeVisual(ServerLevel sl, double x, double y, double z) {
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(sl);
        if (bolt == null) return;
        bolt.moveTo(x, y, z);
        bolt.setVisualOnly(true);
        sl.addFreshEntity(bolt);
    }

    // ── leash & wipe ──

    private boolean leash() {
        double dx = getX() - home.x;
        double dz = getZ() - home.z;
        // Horizontal leash of 24 around home, and 12 blocks above or below the floor.
        if (dx * dx + dz * dz <= LEASH * LEASH && Math.abs(getY() - floorY) <= LEASH / 2) return false;
        // Ending first clears the synced ability state and starts the GAP before it may pick
        // again.
        endAbility();
        setPos(home.x, home.y, home.z); // teleports home
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.REVERSE_PORTAL, home.x, home.y + 3, home.z,
                    40, 2.0, 2.0, 2.0, 0.05);
        }
        return true;
    }

    private boolean wipe(ServerLevel sl) {
        // Creative players count as present here, so a creative onlooker holds the fight open even
        // though abilities ignore them.
        if (!nearbyPlayers(false).isEmpty()) {
            lonelyTicks = 0;
            return false;
        }
        // Example: 30 seconds is 600 ticks with nobody near.
        if (++lonelyTicks < ServerConfig.bossWipeSeconds() * 20) return false;
        VellelioCore.LOGGER.info("The Primordial: no player near it for {} s; it withdraws (wipe), the arena relights",
                ServerConfig.bossWipeSeconds());
        sl.sendParticles(ParticleTypes.REVERSE_PORTAL, getX(), getY() + 3, getZ(),
                120, 2.0, 3.0, 2.0, 0.1);
        clearStars(sl);
        // discard() removes it with a destroying reason, so remove() also relights the arena and
        // resets the altars.
        discard();
        return true;
    }

    // ── the five abilities ──

    private boolean ready(PrimordialAbility a) {
        return fightTicks >= nextReady[a.ordinal()];
    }

    private void stepAbility(ServerLevel sl) {
        if (ability == PrimordialAbility.NONE) {
            // A new ability waits until the lock is over and the GAP has passed.
            if (phaseLock == 0 && fightTicks >= globalReady) pickAbility();
            return;
        }
        // Increments first, so the first step sees t == 1 and an ability of length L ends after
        // its L-th step.
        int t = ++abilityTick;
        switch (ability) {
            case KEEL_SLAM -> slamStep(sl, t, SLAM_IMPACT, SLAM_REST_END);
            case NODE_VOLLEY -> volleyStep(sl, t);
            case BEAM_SWEEP -> beamStep(sl, t);
            case PULL -> pullStep(sl, t);
            case SHATTER -> shatterStep(sl, t);
            default -> { }
        }
        if (ability != PrimordialAbility.NONE && abilityTick >= ability.length) endAbility();
    }

    private void pickAbility() {
        boolean anyone = !targets().isEmpty();
        switch (phase()) {
            case 1 -> {
                if (!anyone) return; // do not spend cooldowns on an empty arena
                // The slam wins whenever both are ready; the volley fills the gaps.
                if (ready(PrimordialAbility.KEEL_SLAM)) startAbility(PrimordialAbility.KEEL_SLAM);
                else if (ready(PrimordialAbility.NODE_VOLLEY)) startAbility(PrimordialAbility.NODE_VOLLEY);
            }
            case 2 -> {
                if (!anyone) return;
                if (ready(PrimordialAbility.PULL)) startAbility(PrimordialAbility.PULL);
                else if (ready(PrimordialAbility.BEAM_SWEEP)) startAbility(PrimordialAbility.BEAM_SWEEP);
            }
            default -> {
                // Phase 3: only the shatter, whether or not anyone is there.
                if (ready(PrimordialAbility.SHATTER)) startAbility(PrimordialAbility.SHATTER);
            }
        }
    }

    public void startAbility(PrimordialAbility a) {
        // Starting NONE is the same as ending the running ability.
        if (a == PrimordialAbility.NONE) {
            endAbility();
            return;
        }
        ability = a;
        abilityTick = 0;
        entityData.set(DATA_ABILITY, a.ordinal());
        // The cooldown counts from the start, not the end. COOLDOWN needs one entry per
        // PrimordialAbility constant in declaration order, NONE included.
        nextReady[a.ordinal()] = fightTicks + COOLDOWN[a.ordinal()];
        switch (a) {
            case KEEL_SLAM -> sound(BossRegistry.SLAM_TELEGRAPH.get(), 3f, 0.7f);
            case NODE_VOLLEY -> {
                // Any one of the nine nodes.
                entityData.set(DATA_NODE, random.nextInt(9));
                sound(BossRegistry.CHARGE.get(), 2f, 1.2f);
            }
            case BEAM_SWEEP -> {
                entityData.set(DATA_NODE, random.nextInt(9));
                beamDir = random.nextBoolean() ? 1 : -1;
                // The sweep starts ninety degrees to the side of the nearest target.
                Player p = nearestTarget();
                // With no target the sweep starts from a random heading.
                float toward = p == null ? random.nextFloat() * 360f
                        : (float) Math.toDegrees(Math.atan2(p.getZ() - getZ(), p.getX() - getX()));
                // Starting 90° to one side means the 180° sweep passes over the target halfway
                // through.
                beamStart = toward - 90 * beamDir;
                sound(BossRegistry.CHARGE.get(), 2f, 0.8f);
            }
            case PULL -> sound(BossRegistry.PULL.get(), 3f, 0.8f);
            default -> { }
        }
    }

    private void endAbility() {
        ability = PrimordialAbility.NONE;
        abilityTick = 0;
        entityData.set(DATA_ABILITY, 0);
        entityData.set(DATA_NODE, -1);
        entityData.set(DATA_BEAM, NO_BEAM);
        globalReady = fightTicks + GAP;
    }

    // ── keel slam (also the pull's impact) ──

    private void slamStep(ServerLevel sl, int t, int impact, int restEnd) {
        // Shared by the slam and the pull with different impact and rest ticks.
        if (t == impact) slamImpact(sl);
        // Gold dust every 4 ticks while the keel rests on the floor.
        if (t > impact && t < restEnd && t % 4 == 0) {
            sl.sendParticles(StarFallEntity.GOLD_DUST, getX(), floorY + 0.2, getZ(),
                    6, 1.0, 0.1, 1.0, 0.0);
        }
    }

    private void slamImpact(ServerLevel sl) {
        Vec3 c = new Vec3(getX(), floorY, getZ());
        for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class,
                new AABB(c, c).inflate(SLAM_RADIUS, 3.0, SLAM_RADIUS), this::hittable)) {
            double dx = e.getX() - c.x;
            double dz = e.getZ() - c.z;
            if (dx * dx + dz * dz > SLAM_RADIUS * SLAM_RADIUS) continue;
            if (e.hurt(damageSources().mobAttack(this), SLAM_DAMAGE)) {
                // Knocked away from the impact.
                e.knockback(1.2, c.x - e.getX(), c.z - e.getZ());
            }
        }
        for (int k = 0; k < 32; k++) {
            // 32 points, π/16 apart, mark the edge of the slam radius.
            double a = k * Math.PI / 16;
            sl.sendParticles(StarFallEntity.GOLD_DUST, c.x + Math.cos(a) * SLAM_RADIUS, c.y + 0.2,
                    c.z + Math.sin(a) * SLAM_RADIUS, 1, 0, 0.05, 0, 0);
        }
        sl.sendParticles(ParticleTypes.EXPLOSION, c.x, c.y + 0.5, c.z, 1, 0, 0, 0, 0);
        sound(BossRegistry.SLAM.get(), 3f, 0.6f);
    }

    // ── node volley ──

    private void volleyStep(ServerLevel sl, int t) {
        int node = litNode();
        if (node < 0) return;
        Vec3 n = nodeWorld(node);
        // Telegraph: the node sparks on even ticks until the volley fires.
        if (t < VOLLEY_FIRE && t % 2 == 0) {
            sl.sendParticles(ParticleTypes.END_ROD, n.x, n.y, n.z, 3, 0.15, 0.15, 0.15, 0.01);
        }
        // The volley fires once, at tick 20.
        if (t != VOLLEY_FIRE) return;
        List<Player> tg = targets();
        if (tg.isEmpty()) return;
        // Three bolts at the nearest players; with fewer than three players the
        // extra bolts land scattered around them.
        tg.sort(Comparator.comparingDouble(this::distanceToSqr));
        // Example: one player takes one aimed bolt and two scattered ones. With two players the
        // nearest takes bolts one and three, and the third is scattered.
        for (int k = 0; k < 3; k++) {
            Player p = tg.get(k % tg.size());
            Vec3 to = p.getEyePosition();
            if (k >= tg.size()) {
                // Up to 1.5 blocks off in x and z.
                to = to.add((random.nextDouble() - 0.5) * 3.0, 0, (random.nextDouble() - 0.5) * 3.0);
            }
            StarFallEntity.bolt(sl, this, n, to, PrimordialGeometry.NODE_COLORS[node], VOLLEY_DAMAGE);
        }
        sound(BossRegistry.STAR_FALL_IMPACT.get(), 1f, 1.8f);
    }

    // ── star beam ──

    private float beamStart;
    private int beamDir = 1;

    private void beamStep(ServerLevel sl, int t) {
        int node = litNode();
        if (node < 0) return;
        int c = PrimordialGeometry.NODE_COLORS[node];
        DustParticleOptions dust = new DustParticleOptions(new Vector3f(
                FastColor.ARGB32.red(c) / 255f, FastColor.ARGB32.green(c) / 255f,
                FastColor.ARGB32.blue(c) / 255f), 1.5f);
        // Before BEAM_START only the lit node glows and no damage is dealt.
        if (t < BEAM_START) {
            Vec3 n = nodeWorld(node);
            if (t % 2 == 0) sl.sendParticles(dust, n.x, n.y, n.z, 4, 0.3, 0.3, 0.3, 0);
            return;
        }
        if (t == BEAM_START) sound(BossRegistry.BEAM.get(), 3f, 1.0f);
        // Sweeps 180° over (length − 20) ticks. With a length of 120 that is 1.8° per tick.
        float a = beamStart + beamDir * 180f
                * (t - BEAM_START) / (PrimordialAbility.BEAM_SWEEP.length - BEAM_START);
        entityData.set(DATA_BEAM, a);

        Vec3 n = nodeWorld(node);
        Vec3 f = position().add(PrimordialGeometry.beamTarget(a));
        if (t % 2 == 0) sl.sendParticles(dust, f.x, floorY + 0.1, f.z, 3, 0.3, 0.05, 0.3, 0);
        if ((t - BEAM_START) % 10 != 0) return; // damage every 10 ticks
        for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class,
                new AABB(n, f).inflate(1.5), this::hittable)) {
            // Hits entities whose centre lies within 0.8 plus half their width of the segment from
            // the node to the beam's floor point.
            if (segmentDistance(e.getBoundingBox().getCenter(), n, f) > 0.8 + e.getBbWidth() / 2) continue;
            if (e.hurt(damageSources().mobAttack(this), BEAM_DAMAGE)) {
                // A short darkness on each beam hit.
                e.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 40, 0), this);
            }
        }
    }

    // ── pull ──

    private void pullStep(ServerLevel sl, int t) {
        // Players are drawn in during ticks 10 to 49.
        if (t >= PULL_START && t < PULL_END) {
            for (Player p : targets()) {
                double dx = getX() - p.getX();
                double dz = getZ() - p.getZ();
                double d = Math.sqrt(dx * dx + dz * dz);
                if (d > PULL_RANGE || d < 1.0) continue; // out of range, or already close
                // Scales the horizontal velocity to min(0.5, 0.12 × d). Example: 3 blocks away
                // pulls at 0.36 per tick; from about 4.17 blocks out it is 0.5.
                double s = Math.min(0.5, d * 0.12) / d;
                // The horizontal velocity is set towards the boss, at most 0.5 per tick.
                p.setDeltaMovement(dx * s, p.getDeltaMovement().y, dz * s);
                // Makes the server send the new velocity to the player's client, which moves the
                // player.
                p.hurtMarked = true;
                if (t % 3 == 0) {
                    sl.sendParticles(ParticleTypes.REVERSE_PORTAL, p.getX(), p.getY() + 1, p.getZ(),
                            4, 0.3, 0.5, 0.3, 0.02);
                }
            }
        }
        // The keel falls at tick 65 unless a hit from underneath has already ended the pull.
        slamStep(sl, t, PULL_IMPACT, PULL_REST_END);
    }

    // ── shatter: falling stars and consecrated shards ──

    private void shatterStep(ServerLevel sl, int t) {
        // Everything happens once, at tick 30.
        if (t != SHATTER_PEAK) return;
        sound(BossRegistry.SHATTER.get(), 4f, 0.5f);
        // Eight stars in a ring around home, a ninth on the nearest target.
        for (int k = 0; k < 8; k++) {
            // Eight points 45° apart, 10 blocks from home, use colours 0 to 7. The ninth star uses
            // colour 8.
            double a = Math.toRadians(k * 45);
            StarFallEntity.fall(sl, this, home.x + Math.cos(a) * 10.0,
                    floorY, home.z + Math.sin(a) * 10.0,
                    PrimordialGeometry.NODE_COLORS[k], STAR_DAMAGE);
        }
        Player p = nearestTarget();
        // With nobody targetable the ninth star lands on home.
        StarFallEntity.fall(sl, this, p != null ? p.getX() : home.x, floorY,
                p != null ? p.getZ() : home.z, PrimordialGeometry.NODE_COLORS[8], STAR_DAMAGE);
        // Consecrated shards scattered around home; anyone may pick them up.
        for (int k = 0; k < SHARDS_PER_SHATTER; k++) {
            double a = random.nextDouble() * Math.PI * 2;
            // Between 3 and 9 blocks from home.
            double d = 3.0 + random.nextDouble() * 6.0;
            ItemEntity shard = new ItemEntity(sl,
                    home.x + Math.cos(a) * d, floorY + 0.5, home.z + Math.sin(a) * d,
                    new ItemStack(BossRegistry.CONSECRATED_SHARD.get()),
                    0, 0.15, 0);
            shard.lifespan = SHARD_LIFESPAN; // long enough to find
            shard.setPickUpDelay(10);
            sl.addFreshEntity(shard);
        }
    }

    // ── starfall ──

    /** From phase 3, or once the starfall enrage is reached, stars fall near a
     *  random target; faster when enraged. */
    private void stepStarfall(ServerLevel sl) {
        boolean late = starfallEnraged();
        // Before phase 3 stars fall only after the starfall enrage.
        if (phase() < 3 && !late) return;
        if (phaseLock > 0) return;
        // Every 40 ticks, or every 20 after the starfall enrage.
        if (++starTimer < (late ? 20 : 40)) return;
        starTimer = 0;
        List<Player> tg = targets();
        if (tg.isEmpty()) return;
        Player p = tg.get(random.nextInt(tg.size()));
        double x = p.getX() + (random.nextDouble() - 0.5) * 6.0;
        double z = p.getZ() + (random.nextDouble() - 0.5) * 6.0;
        double dx = x - home.x;
        double dz = z - home.z;
        double d = Math.sqrt(dx * dx + dz * dz);
        // Kept one block inside the arena radius. Example: radius 30 pulls a spot 32 blocks out in
        // to 29.
        if (d > OriginArena.radius() - 1) {
            x = home.x + dx * (OriginArena.radius() - 1) / d;
            z = home.z + dz * (OriginArena.radius() - 1) / d;
        }
        StarFallEntity.fall(sl, this, x, floorY, z, PrimordialGeometry.NODE_COLORS[random.nextInt(9)], STAR_DAMAGE);
    }

    // ── movement & look ──

    /** The hover height over the floor for the current ability. */
    private double targetHeight() {
        int t = abilityTick;
        double h = 7.0;
        // slams and pulls: rise, drop to the impact, rest, rise again
        return switch (ability) {
            case KEEL_SLAM -> slamHeight(t, 0, SLAM_IMPACT, SLAM_REST_END, PrimordialAbility.KEEL_SLAM.length);
            // The pull hovers at 7 until PULL_END, then follows the slam curve starting at 50.
            case PULL -> t < PULL_END ? h
                    : slamHeight(t, PULL_END, PULL_IMPACT, PULL_REST_END, PrimordialAbility.PULL.length);
            // The shatter rises from 7 to 10 at its peak, then sinks back to 7 by its last tick.
            case SHATTER -> t <= SHATTER_PEAK
                    ? h + 3.0 * t / SHATTER_PEAK
                    : h + 3.0 * (PrimordialAbility.SHATTER.length - t)
                    / (PrimordialAbility.SHATTER.length - SHATTER_PEAK);
            default -> h;
        };
    }

    /**
     * Example for the slam (start 0, impact 30, rest end 70): it rises from 7 to about 7.48 by
     * tick 21. It drops from 7.5 at tick 22 to 0.94 at tick 29, rests at 0 from 30 to 69, then
     * climbs linearly back to 7 by the end.
     */
    static double slamHeight(int t, int start, int impact, int restEnd, int end) {
        double h = 7.0;
        int drop = impact - 8; // the drop takes the last 8 ticks before the impact
        if (t < drop) return h + 0.5 * Math.max(0, t - start) / Math.max(1, drop - start);
        if (t < impact) return (h + 0.5) * (impact - t) / 8.0;
        if (t < restEnd) return 0;
        return h * Math.min(1.0, (t - restEnd) / (double) (end - restEnd));
    }

    private void move() {
        double tx;
        double tz;
        double speed;
        switch (ability) {
            case KEEL_SLAM -> {
                // Early in the wind-up it drifts toward the nearest target, clamped around home.
                Player p = abilityTick < 22 ? nearestTarget() : null;
                tx = p != null ? p.getX() : getX();
                tz = p != null ? p.getZ() : getZ();
                double dx = tx - home.x;
                double dz = tz - home.z;
                double d = Math.sqrt(dx * dx + dz * dz);
                if (d > DRIFT_LIMIT) {
                    tx = home.x + dx * DRIFT_LIMIT / d;
                    tz = home.z + dz * DRIFT_LIMIT / d;
                }
                speed = CHASE_SPEED;
            }
            case NODE_VOLLEY -> {
                tx = getX();
                tz = getZ(); // stands still while its node is lit
                speed = 0;
            }
            case NONE -> {
                orbit += ORBIT_PER_TICK;
                tx = home.x + Math.cos(orbit) * 4.0;
                tz = home.z + Math.sin(orbit) * 4.0;
                speed = IDLE_SPEED;
            }
            default -> { // beam, pull, shatter: drift home
                tx = home.x;
                tz = home.z;
                speed = RETURN_SPEED;
            }
        }
        double dx = tx - getX();
        double dz = tz - getZ();
        double d = Math.sqrt(dx * dx + dz * dz);
        // Only a gap longer than the speed is shortened; a shorter one is closed in this tick. The
        // 1e-6 guard avoids dividing by a near-zero distance.
        if (d > speed) {
            dx = d < 1e-6 ? 0 : dx * speed / d;
            dz = d < 1e-6 ? 0 : dz * speed / d;
        }
        // At most one block per tick vertically. The slam's drop of 7.5 blocks over 8 ticks
        // (0.9375 per tick) fits under this limit.
        double dy = Mth.clamp(floorY + targetHeight() - getY(), -1.0, 1.0);
        // Moved by setPos because it has noPhysics and travel() does nothing.
        setPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    private void turn() {
        Player p = nearestTarget();
        if (p == null) return;
        float want = (float) (Mth.atan2(p.getZ() - getZ(), p.getX() - getX()) * Mth.RAD_TO_DEG) - 90f;
        setYRot(Mth.approachDegrees(getYRot(), want, TURN_PER_TICK));
    }

    private void ambient(ServerLevel sl) {
        // A call every 80 ticks, and a spark at the top every 10 ticks.
        if (fightTicks % 80 == 0) sound(BossRegistry.IDLE.get(), 1.5f, 1f);
        if (fightTicks % 10 == 0) {
            sl.sendParticles(ParticleTypes.END_ROD, getX(), getY() + 7.6, getZ(),
                    1, 0.05, 0.05, 0.05, 0.01);
        }
        // From phase 3 in the origin arena, gold motes on the floor around home.
        if (phase() >= 3 && fightTicks % 4 == 0 && ArenaLights.applies(sl)) {
            for (int k = 0; k < 3; k++) {
                double a = random.nextDouble() * Math.PI * 2;
                // On the inner ring, the outer ring, or in between on one of eight spokes.
                double d = switch (random.nextInt(3)) {
                    case 0 -> 4.0;
                    case 1 -> 10.0;
                    default -> 4.0 + random.nextDouble() * 6.0;
                };
                // A distance of exactly 4 or 10 marks a ring. Any other distance is snapped to the
                // nearest multiple of 45°.
                if (d != 4.0 && d != 10.0) {
                    a = Math.round(a / (Math.PI / 4)) * (Math.PI / 4);
                }
                sl.sendParticles(StarFallEntity.GOLD_DUST, home.x + Math.cos(a) * d,
                        floorY + 0.05, home.z + Math.sin(a) * d, 1, 0.1, 0, 0.1, 0);
            }
        }
    }

    // ── damage, phases & counterplay ──

    /**
     * Refuses damage while dying, during the phase lock or the shatter, from no
     * attacker, while shielded, and within the per-attacker i-frame window.
     * Otherwise runs the counterplay, takes the hit and checks the phase.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Clients never apply damage here.
        if (level().isClientSide) return false;
        // Damage that bypasses invulnerability goes straight through.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return super.hurt(source, amount);
        }
        if (isDeadOrDying() || isInvulnerableTo(source)) return false;
        // Neither damage nor counterplay lands during the lock or while the shatter runs.
        if (phaseLock > 0 || ability == PrimordialAbility.SHATTER) return false;
        Entity attacker = source.getEntity();
        // Hits with no attacker, and self-inflicted ones, are refused; only hits traced to another
        // entity count.
        if (attacker == null || attacker == this) return false;
        // A hit that arrives before the first tick still anchors the fight.
        if (!initialised) initFight();
        // Shield up: every hit is deflected; the block sound plays at most
        // once per i-frame window.
        if (shielded()) {
            if (tickCount - lastDeflect >= IFRAMES) {
                lastDeflect = tickCount;
                sound(SoundEvents.SHIELD_BLOCK, 2f, 0.6f);
            }
            return false;
        }
        Integer last = lastHit.get(attacker.getUUID());
        // Refuses a hit within 10 ticks of the same attacker's last landed hit. Other attackers
        // are not held up.
        if (last != null && tickCount - last < IFRAMES) return false;
        // Runs before the hit is taken, even if the hit then lands nothing. The veil state it sets
        // is in place when this hit is applied.
        counterplay(source, attacker);
        // The per-attacker clock replaces the global invulnerability window.
        invulnerableTime = 0;
        boolean hurt = super.hurt(source, amount);
        // Cleared again so the vanilla window this hit set does not block the next attacker.
        invulnerableTime = 0;
        if (hurt) {
            // Only a landed hit starts that attacker's window or can change the phase.
            lastHit.put(attacker.getUUID(), tickCount);
            triggerAnim("hurt", "hurt");
            checkPhase();
        }
        return hurt;
    }

    private void counterplay(DamageSource source, Entity attacker) {
        Entity direct = source.getDirectEntity();
        // A hit counts as melee when the attacker dealt it directly, is living, and it is not a
        // projectile.
        boolean melee = (direct == attacker) && attacker instanceof LivingEntity
                && !source.is(DamageTypeTags.IS_PROJECTILE);
        if (phase() >= 3) {
            // In phase 3 only a melee hit with a consecrated shard in the offhand opens the veil.
            if (melee && attacker instanceof LivingEntity le
                    && le.getOffhandItem().is(BossRegistry.CONSECRATED_SHARD.get())) {
                // Creative players keep their shard.
                if (!(le instanceof Player pl) || !pl.getAbilities().instabuild) {
                    le.getOffhandItem().shrink(1);
                }
                openVeil(VEIL_SHARD);
            }
            return;
        }
        int t = abilityTick;
        if (melee) {
            // The keel is down during slam ticks 30 to 69 and pull ticks 65 to 84.
            boolean keelDown = (ability == PrimordialAbility.KEEL_SLAM && t >= SLAM_IMPACT && t < SLAM_REST_END)
                    || (ability == PrimordialAbility.PULL && t >= PULL_IMPACT && t < PULL_REST_END);
            // Under it means pull ticks 10 to 64 and within 2.5 blocks horizontally.
            boolean under = ability == PrimordialAbility.PULL && t >= PULL_START && t < PULL_IMPACT
                    && Math.hypot(attacker.getX() - getX(), attacker.getZ() - getZ()) <= 2.5;
            if (keelDown) {
                openVeil(VEIL_MELEE);
            } else if (under) {
                // A melee hit from right under it during the pull opens the veil
                // and ends the pull.
                openVeil(VEIL_MELEE);
                endAbility();
            }
        } else if (direct != null && direct != attacker) {
            int node = litNode();
            // The node is exposed while the volley has not fired yet (ticks 1 to 19) and while the
            // beam sweeps.
            boolean exposed = (ability == PrimordialAbility.NODE_VOLLEY && t < VOLLEY_FIRE)
                    || (ability == PrimordialAbility.BEAM_SWEEP && t >= BEAM_START);
            if (exposed && node >= 0) {
                Vec3 n = nodeWorld(node);
                if (PrimordialGeometry.pathHits(n, direct.position(), direct.getDeltaMovement())) {
                    if (level() instanceof ServerLevel sl) {
                        sl.sendParticles(ParticleTypes.FLASH, n.x, n.y, n.z, 1, 0, 0, 0, 0);
                    }
                    openVeil(VEIL_RANGED);
                    endAbility(); // hitting the lit node ends the ability
                }
            }
        }
    }

    /** Consecrated-shard counterplay in phase 3. */
    public boolean shardStruck(@Nullable Entity thrower) {
        // Refused before phase 3 and while dying.
        if (phase() < 3 || isDeadOrDying()) return false;
        openVeil(VEIL_SHARD);
        return true;
    }

    public void openVeil(int ticks) {
        // Enrage halves every opener. Example: 120 becomes 60.
        int d = enraged() ? ticks / 2 : ticks;
        boolean was = veilOpen();
        // Takes the longer of the remaining and new time; openers never add up. Example: 50 ticks
        // left plus a 120 opener leaves 120.
        veilTicks = Math.max(veilTicks, d);
        entityData.set(DATA_VEIL, true);
        if (!was) sound(BossRegistry.VEIL_OPEN.get(), 2f, 1f);
    }

    private void closeVeil() {
        // Clears the counter even when the veil is already closed.
        veilTicks = 0;
        if (!veilOpen()) return;
        entityData.set(DATA_VEIL, false);
        sound(BossRegistry.VEIL_CLOSE.get(), 2f, 1f);
    }

    // ── the altar shield ──

    private int shieldTicks;
    /** Tick of the last deflected hit, to pace the block sound. */
    private int lastDeflect = -100;

    /** Resets the four altars and raises the shield. */
    private void raiseShield(ServerLevel sl) {
        if (!ArenaAltars.present(sl)) return; // without the altars the fight must not seal
        ArenaAltars.resetAll(sl);
        entityData.set(DATA_SHIELD, true);
        shieldTicks = 0;
        sl.sendParticles(ParticleTypes.ENCHANTED_HIT, getX(), getY() + 3.5, getZ(),
                60, 3, 3, 3, 0.1);
    }

    /** While up the shield holds until all four altars burn (or the altars are
     *  gone); then it falls. */
    private void stepShield(ServerLevel sl) {
        if (!shielded()) return;
        // Also falls when the altars are gone, so the boss can never stay shielded without them.
        if (ArenaAltars.allActive(sl) || !ArenaAltars.present(sl)) {
            dropShield(sl);
            return;
        }
        shieldTicks++;
        // Every 400 ticks the boss strikes an altar.
        if (shieldTicks % 400 == 0) {
            // A negative index means no altar was struck.
            int i = ArenaAltars.strike(sl, random);
            if (i >= 0) VellelioCore.LOGGER.debug("The Primordial strikes altar {}", i);
        }
        if (shieldTicks % 10 == 0) {
            sl.sendParticles(ParticleTypes.ENCHANTED_HIT, getX(), getY() + 3.5, getZ(),
                    12, 3, 3, 3, 0.02);
        }
    }

    private void dropShield(ServerLevel sl) {
        entityData.set(DATA_SHIELD, false);
        sound(BossRegistry.VEIL_OPEN.get(), 3f, 0.6f);
        sl.sendParticles(ParticleTypes.END_ROD, getX(), getY() + 3.5, getZ(),
                80, 3, 3, 3, 0.15);
        VellelioCore.LOGGER.info("The Primordial: the four altars burn, its shield falls after {} s",
                shieldTicks / 20);
    }

    private void checkPhase() {
        float max = getMaxHealth();
        float h = getHealth();
        // The small margin still triggers the phase when float rounding leaves health a hair above
        // the wall that scaleDamage stopped it on.
        if (phase() == 1 && h <= max * 0.69f + 0.01f) {
            enterPhase(2);
        } else if (phase() == 2 && h <= max * 0.38f + 0.01f) {
            enterPhase(3);
        }
    }

    public void enterPhase(int p) {
        // Only moves forward, and only to phase 2 or 3; repeating the current phase does nothing.
        if (!(level() instanceof ServerLevel sl) || p <= phase() || p > 3) return;
        entityData.set(DATA_PHASE, p);
        endAbility();
        starTimer = 0;
        sequence.restart(); // a fresh shot cycle in each phase
        jumpTimer = 0;

        // The arena lights go out once, on the first phase change.
        if (darkened.isEmpty()) darkened.addAll(ArenaLights.extinguish(sl));

        if (p == 2) {
            phaseLock = PHASE2_LOCK;
            // Beam 60 ticks after entry and pull after 200, so the beam comes first. Both are
            // picked only once the 20-tick lock is over.
            nextReady[PrimordialAbility.BEAM_SWEEP.ordinal()] = fightTicks + 60;
            nextReady[PrimordialAbility.PULL.ordinal()] = fightTicks + 200;
            sound(BossRegistry.LANTERNS_OUT.get(), 4f, 0.8f);
            title(Component.translatable("vellelio.boss.primordial.phase.2")
                            .withStyle(ChatFormatting.LIGHT_PURPLE),
                    Component.translatable("vellelio.boss.primordial.voice.nine_lights"),
                    "vellelio.boss.primordial.voice.nine_lights");
        } else {
            phaseLock = PHASE3_LOCK;
            // The shatter may start 20 ticks after the phase-3 lock ends.
            nextReady[PrimordialAbility.SHATTER.ordinal()] = fightTicks + PHASE3_LOCK + 20;
            sound(BossRegistry.SHATTER.get(), 4f, 0.7f);
            title(Component.translatable("vellelio.boss.primordial.phase.3")
                            .withStyle(ChatFormatting.LIGHT_PURPLE),
                    Component.translatable("vellelio.boss.primordial.voice.shatter"),
                    "vellelio.boss.primordial.voice.shatter");
        }
        // The shield goes up on every phase change, phase 2 included, as long as the altars are
        // present.
        raiseShield(sl);
        VellelioCore.LOGGER.info("The Primordial: phase {} at {} health after {} s",
                p, Math.round(getHealth()), fightTicks / 20);
    }

    // ── death ──

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // Carries on only if vanilla die left the entity marked dead.
        if (!dead || !(level() instanceof ServerLevel sl)) return;
        // The win is recorded only in the origin arena.
        if (ArenaLights.applies(sl)) OriginSavedData.get(sl.getServer()).setWon(true);
        endAbility();
        veilTicks = 0;
        entityData.set(DATA_VEIL, false);
        relight(sl);
        clearStars(sl);
        // The shield dies with the boss and the altars are reset.
        entityData.set(DATA_SHIELD, false);
        if (ArenaAltars.present(sl)) ArenaAltars.resetAll(sl);
        bossEvent.setProgress(0f);
        sound(BossRegistry.DEATH.get(), 5f, 0.5f);
    }

    @Override
    protected void tickDeath() {
        // Replaces the vanilla death countdown: the star sound plays at tick 50 and removal comes
        // at 60.
        deathTime++;
        if (!(level() instanceof ServerLevel sl)) return;
        if (deathTime % 3 == 0) {
            sl.sendParticles(ParticleTypes.END_ROD, getX(), getY() + 3.5,
                    getZ(), 6, 1.2, 1.2, 1.2, 0.04);
        }
        if (deathTime == 50) sound(BossRegistry.DEATH_STAR.get(), 4f, 1f);
        // The isRemoved check makes the final burst and removal happen once.
        if (deathTime >= DEATH_TICKS && !isRemoved()) {
            // A final burst, then removal.
            sl.sendParticles(ParticleTypes.END_ROD, getX(), getY() + 7.5, getZ(),
                    30, 0.1, 2.0, 0.1, 0.2);
            remove(RemovalReason.KILLED);
        }
    }

    @Override
    public void remove(RemovalReason reason) {
        // Only destroying removals clean up. An unload leaves the lights dark and the altars as
        // they are; the saved Darkened list lets a later removal relight them.
        if (level() instanceof ServerLevel sl && reason.shouldDestroy()) {
            relight(sl);
            clearStars(sl);
            // The altars are reset however the boss went.
            if (ArenaAltars.present(sl)) ArenaAltars.resetAll(sl);
            bossEvent.removeAllPlayers();
        }
        super.remove(reason);
    }

    /** Restores the lights darkened by the phase change, via {@link ArenaLights#relight}. */
    private void relight(ServerLevel sl) {
        if (darkened.isEmpty()) return;
        ArenaLights.relight(sl, darkened);
        // Cleared so a second call does nothing.
        darkened.clear();
    }

    /** Discards nearby falling stars and age shots owned by this boss or by nobody. */
    private void clearStars(ServerLevel sl) {
        for (StarFallEntity s : sl.getEntitiesOfClass(StarFallEntity.class,
                getBoundingBox().inflate(64), s -> s.getOwner() == this || s.getOwner() == null)) {
            s.discard();
        }
        for (AgeShotEntity s : sl.getEntitiesOfClass(AgeShotEntity.class,
                getBoundingBox().inflate(64), s -> s.getOwner() == this || s.getOwner() == null)) {
            s.discard();
        }
    }

    // ── geometry & helpers ──

    /** World position of ornament node {@code i} (see {@link PrimordialGeometry}). */
    public Vec3 nodeWorld(int i) {
        return position().add(PrimordialGeometry.nodeOffset(
                i, getYRot(), PrimordialGeometry.tilt(phase()),
                PrimordialGeometry.spin(level().getGameTime())));
    }

    private boolean hittable(LivingEntity e) {
        // Other Primordials, spectators and creative players are never hit.
        return e != this && e.isAlive() && !(e instanceof PrimordialEntity)
                && !(e instanceof Player p && (p.isSpectator() || p.isCreative()));
    }

    private List<Player> nearbyPlayers(boolean fighting) {
        List<Player> out = new ArrayList<>();
        for (Player p : level().players()) {
            if (!p.isAlive() || p.isSpectator()) continue;
            // Creative players count as present but never as targets.
            if (fighting && p.isCreative()) continue;
            // Measured with the player's own Y, so this is a horizontal distance. Height is
            // checked separately: under 32 blocks from the floor.
            if (p.distanceToSqr(home.x, p.getY(), home.z) > ARENA * ARENA
                    || Math.abs(p.getY() - floorY) >= 32) continue;
            out.add(p);
        }
        return out;
    }

    private List<Player> targets() {
        return nearbyPlayers(true);
    }

    @Nullable
    private Player nearestTarget() {
        Player best = null;
        double bd = Double.MAX_VALUE;
        for (Player p : targets()) {
            double d = distanceToSqr(p);
            if (d < bd) {
                bd = d;
                best = p;
            }
        }
        return best;
    }

    /** Distance from {@code p} to segment {@code a}-{@code b}. */
    static double segmentDistance(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 ab = b.subtract(a);
        double len2 = ab.lengthSqr();
        // Projects onto the segment and clamps to its ends. A zero-length segment measures from a.
        double t = len2 < 1.0e-9 ? 0 : Mth.clamp(p.subtract(a).dot(ab) / len2, 0, 1);
        return a.add(ab.scale(t)).distanceTo(p);
    }

    private void sound(SoundEvent e, float volume, float pitch) {
        level().playSound(null, getX(), getY() + 3.0, getZ(), e, SoundSource.HOSTILE, volume, pitch);
    }

    private void title(Component title, Component subtitle, @Nullable String voiceKey) {
        if (!(level() instanceof ServerLevel sl)) return;
        for (ServerPlayer p : sl.players()) {
            // Only players within 64 blocks horizontally of home see the title.
            if (p.distanceToSqr(home.x, p.getY(), home.z) > 64 * 64) continue;
            // Fade in 10, stay 30, fade out 10 ticks. The subtitle is sent before the title so it
            // shows together with it.
            p.connection.send(new ClientboundSetTitlesAnimationPacket(10, 30, 10));
            p.connection.send(new ClientboundSetSubtitleTextPacket(
                    subtitle.copy().withStyle(ChatFormatting.GRAY)));
            p.connection.send(new ClientboundSetTitleTextPacket(title));
            if (voiceKey != null) {
                p.sendSystemMessage(
                        Component.translatable("vellelio.ceremony.voice", Component.translatable(voiceKey))
                                .withStyle(ChatFormatting.GOLD));
            }
        }
    }

    // ── boss bar ──

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossEvent.removePlayer(player);
    }

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        // The boss bar name follows any custom name.
        bossEvent.setName(getDisplayName());
    }

    // ── persistence ──

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Phase", phase());
        tag.putInt("PartySize", partySize);
        tag.putInt("FightTicks", fightTicks);
        tag.putInt("VeilTicks", veilTicks);
        tag.putBoolean("Shield", shielded());
        tag.putInt("ShieldTicks", shieldTicks);
        tag.putBoolean("Initialised", initialised);
        // Home is saved only once initialised. A boss saved before its first tick re-anchors when
        // loaded.
        if (initialised) {
            tag.putDouble("HomeX", home.x);
            tag.putDouble("HomeY", home.y);
            tag.putDouble("HomeZ", home.z);
            tag.putDouble("FloorY", floorY);
        }
        // The darkened lights are saved exactly so they can be restored later.
        tag.put("Darkened", new LongArrayTag(
                darkened.stream().mapToLong(BlockPos::asLong).toArray()));
        // The shot pattern state.
        tag.putInt("ShotIndex", sequence.index());
        tag.putInt("ShotCycle", sequence.cycle());
        tag.putInt("ShotTimer", sequence.timer());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Negative values fall back to 0, which makes initFight count the party again.
        if (tag.contains("PartySize")) partySize = Math.max(0, tag.getInt("PartySize"));
        // An out-of-range phase is clamped to 1 to 3.
        if (tag.contains("Phase")) entityData.set(DATA_PHASE, Mth.clamp(tag.getInt("Phase"), 1, 3));
        fightTicks = tag.getInt("FightTicks");
        veilTicks = tag.getInt("VeilTicks");
        // The veil is open exactly while saved veil ticks remain.
        entityData.set(DATA_VEIL, veilTicks > 0);
        entityData.set(DATA_SHIELD, tag.getBoolean("Shield"));
        shieldTicks = tag.getInt("ShieldTicks");
        // Both keys are needed, otherwise initFight anchors home again.
        if (tag.getBoolean("Initialised") && tag.contains("HomeX")) {
            initialised = true;
            home = new Vec3(tag.getDouble("HomeX"), tag.getDouble("HomeY"), tag.getDouble("HomeZ"));
            floorY = tag.getDouble("FloorY");
        }
        darkened.clear();
        for (long l : tag.getLongArray("Darkened")) darkened.add(BlockPos.of(l));
        // On the server the table is re-read, and the cursor is then loaded over it. Elsewhere the
        // sequence keeps its current table.
        if (level() instanceof ServerLevel sl) sequence = new ShotSequence(shotTable = BossShotsService.table(sl.getServer()));
        sequence.load(tag.getInt("ShotIndex"), tag.getInt("ShotCycle"), tag.getInt("ShotTimer"));
    }

    // ── immunities: no despawn, no pushing, no portals, no fall damage, no leash ──

    @Override public void checkDespawn() {}
    @Override public boolean removeWhenFarAway(double distanceToClosestPlayer) { return false; }
    /**
     * Glowing is the only effect it accepts.
     */
    @Override public boolean canBeAffected(MobEffectInstance e) { return e.is(MobEffects.GLOWING); }
    @Override public boolean isPushable() { return false; }
    @Override public boolean canBeCollidedWith() { return false; }
    @Override public void push(Entity e) {}
    @Override public void push(double x, double y, double z) {}
    @Override public boolean isPushedByFluid() { return false; }
    @Override public boolean canUsePortal(boolean allowPassengers) { return false; }
    @Override public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }
    @Override public boolean canBeLeashed() { return false; }
    /**
     * Does nothing: all movement goes through setPos in move(), the jump and the leash.
     */
    @Override public void travel(Vec3 input) {}

    // ── sounds ──

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.AMETHYST_BLOCK_HIT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return null; // the death plays its own sounds
    }

    // ── GeckoLib ──

    @Override
    public AABB getBoundingBoxForCulling() {
        // The culling box reaches 10 blocks further sideways and 3 vertically than the hitbox.
        // This keeps it drawn while only that area is on screen.
        return getBoundingBox().inflate(10, 3, 10);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "main", 10,
                s -> s.setAndContinue(isDeadOrDying() ? DIE : phase() >= 3 ? SPLIT : IDLE)));
        controllers.add(new AnimationController<>(this, "veil", 2,
                s -> s.setAndContinue(veilOpen() ? VEIL_OPENED : VEIL_CLOSED)));
        // This controller plays only when hurt() triggers it, and is stopped otherwise.
        controllers.add(new AnimationController<>(this, "hurt", 0, s -> PlayState.STOP)
                .triggerableAnim("hurt", HURT));
        controllers.add(new AnimationController<>(this, "ability", 4, s -> {
            PrimordialAbility a = ability();
            if (a == PrimordialAbility.NONE || isDeadOrDying()) return PlayState.STOP;
            return s.setAndContinue(ABILITY_ANIMS[a.ordinal()]);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
