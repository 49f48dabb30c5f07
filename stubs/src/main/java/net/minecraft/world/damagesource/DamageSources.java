// Stand-in for Minecraft's DamageSources: makes the damage sources of the vanilla damage types.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Factory of damage sources. */
public class DamageSources {
    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource(DamageTypes.holder(DamageTypes.MOB_ATTACK), mob);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource(DamageTypes.holder(DamageTypes.PLAYER_ATTACK), player);
    }

    public DamageSource mobProjectile(Entity projectile, @Nullable LivingEntity thrower) {
        return new DamageSource(DamageTypes.holder(DamageTypes.MOB_PROJECTILE), projectile, thrower);
    }
}
