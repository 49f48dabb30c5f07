// Stand-in for Minecraft's DamageSource: a hit's type, the entity that dealt it and the one that caused it.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

/** Where damage comes from. */
public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable
    private final Entity causingEntity;
    @Nullable
    private final Entity directEntity;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null);
    }

    /** The entity to blame (the shooter of a projectile). */
    @Nullable
    public Entity getEntity() {
        return causingEntity;
    }

    /** The entity that struck (the projectile itself). */
    @Nullable
    public Entity getDirectEntity() {
        return directEntity;
    }

    public DamageType type() {
        return type.value();
    }

    public boolean is(TagKey<DamageType> tag) {
        return type.is(tag) || DamageTypes.inVanillaTag(type, tag);
    }

    public boolean is(ResourceKey<DamageType> key) {
        return type.is(key);
    }

    @Override
    public String toString() {
        return "DamageSource (" + type().msgId() + ")";
    }
}
