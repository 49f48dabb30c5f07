// Stand-in for Minecraft's DamageType: a kind of damage (a data-pack registry entry in the game).
package net.minecraft.world.damagesource;

/** A kind of damage: its message id and exhaustion. */
public record DamageType(String msgId, float exhaustion) {
}
