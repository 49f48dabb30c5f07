// Stand-in for Minecraft's EntityPredicate: the saved form of an advancement's "player" conditions.
package net.minecraft.advancements.critereon;

import com.mojang.serialization.Codec;

import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** Entity conditions of advancements. */
public final class EntityPredicate {
    /** A list of loot conditions. */
    public static final Codec<ContextAwarePredicate> ADVANCEMENT_CODEC = LootItemCondition.DIRECT_CODEC.listOf()
            .xmap(ContextAwarePredicate::new, ContextAwarePredicate::conditions);

    private EntityPredicate() {
    }
}
