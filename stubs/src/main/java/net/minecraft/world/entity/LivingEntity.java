// Stand-in for Minecraft's LivingEntity: health, attributes, effects, equipment, damage and death.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/** An entity that lives: it has health and attributes, takes damage, carries effects and equipment, and dies. */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    /** Ticks since the last swing (the mod's debug attack sets it by reflection). */
    protected int attackStrengthTicker;

    public boolean dead;
    public int deathTime;
    public int hurtTime;
    public int invulnerableTime;
    public boolean swinging;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
    }

    /** A player's entity. */
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level, UUID uuid) {
        super(type, level, uuid);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
    }

    /** The attributes every living entity has. */
    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", health);
        tag.putShort("DeathTime", (short) deathTime);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) {
            setHealth(tag.getFloat("Health"));
        }
        deathTime = tag.getShort("DeathTime");
    }

    // ── attributes and health ──

    public AttributeMap getAttributes() {
        return attributes;
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, getMaxHealth());
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    // ── damage and death ──

    /**
     * Takes a hit: refused while invulnerable to it, dead, or within the invulnerability window
     * of a stronger hit; the damage goes through armour, and health running out is death.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide() || isDeadOrDying()) {
            return false;
        }
        // Any hit in the first half of the window is refused here; Minecraft instead lets through
        // the part of a hit above the last damage taken.
        if (invulnerableTime > 10) {
            return false;
        }
        invulnerableTime = 20;
        hurtTime = 10;
        actuallyHurt(source, amount);
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /** Health loss after armour; NeoForge's LivingDamageEvent.Pre may change the amount last. */
    protected void actuallyHurt(DamageSource source, float amount) {
        float armor = (float) getAttributeValue(Attributes.ARMOR);
        float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        float f = 2.0F + toughness / 4.0F;
        // Only armour lowers the damage here; Minecraft also lowers it for the Resistance effect
        // and protection enchantments and takes it from absorption first.
        float absorbed = Mth.clamp(armor - amount / f, armor * 0.2F, 20.0F);
        float damage = amount * (1.0F - absorbed / 25.0F);
        damage = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, damage)).getNewDamage();
        if (damage > 0.0F) {
            setHealth(getHealth() - damage);
        }
    }

    /** The entity died of that source. */
    public void die(DamageSource source) {
        // Only the flag is set; unlike Minecraft, no loot drops, no death message is sent and no
        // death event is posted.
        if (!isRemoved() && !dead) {
            dead = true;
        }
    }

    /** The death animation's ticks; the body goes away after 20. */
    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide() && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) {
        // Null here for both sounds, where Minecraft gives the generic hurt and death sounds, so
        // no sound comes of a hit or a death.
        return null;
    }

    @Nullable
    protected SoundEvent getDeathSound() {
        return null;
    }

    /** Pushes the entity away from a point at (x, z) relative to it, less its knockback resistance. */
    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) {
            return;
        }
        Vec3 v = getDeltaMovement();
        Vec3 d = new Vec3(x, 0.0, z).normalize().scale(strength);
        // Unlike Minecraft, the upward push is added whether or not the entity stands on the
        // ground, and no NeoForge knockback event is posted first.
        setDeltaMovement(v.x / 2.0 - d.x, Math.min(0.4, v.y / 2.0 + strength), v.z / 2.0 - d.z);
    }

    // ── ticking ──

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            tickEffects();
        }
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (hurtTime > 0) {
            hurtTime--;
        }
        aiStep();
        if (isDeadOrDying()) {
            tickDeath();
        }
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
    }

    /** The living part of a tick: the server's AI, then movement. */
    public void aiStep() {
        if (!level().isClientSide() && !isDeadOrDying()) {
            serverAiStep();
        }
        travel(Vec3.ZERO);
    }

    protected void serverAiStep() {
    }

    /** Movement; the host runs no physics, so nothing moves here. */
    public void travel(Vec3 input) {
    }

    private void tickEffects() {
        activeEffects.values().removeIf(e -> !e.tick());
    }

    // ── effects ──

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    /** Adds an effect (or strengthens the one there); false when the entity cannot have it. */
    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        if (!canBeAffected(effect)) {
            return false;
        }
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old == null) {
            activeEffects.put(effect.getEffect(), effect);
            return true;
        }
        return old.update(effect);
    }

    public boolean canBeAffected(MobEffectInstance effect) {
        // Every effect is accepted here; in Minecraft undead types such as zombies refuse poison
        // and regeneration.
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return getEffect(effect) != null;
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        for (Map.Entry<Holder<MobEffect>, MobEffectInstance> e : activeEffects.entrySet()) {
            if (e.getKey().value() == effect.value()) {
                return e.getValue();
            }
        }
        return null;
    }

    // ── equipment ──

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    /** Swings an arm (an animation clients would see). */
    public void swing(InteractionHand hand) {
        swinging = true;
        swingingArm = hand;
    }
}
