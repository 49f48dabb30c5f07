// Stand-in for Minecraft's LootItemCondition: a condition on a loot roll, decoded by its "condition" type.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.Codec;

import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

/** A condition on a loot roll. */
public interface LootItemCondition extends Predicate<LootContext> {
    /** Any condition by its "condition" type (the vanilla types are registered first). */
    Codec<LootItemCondition> DIRECT_CODEC = LootItemConditions.DIRECT_CODEC;

    LootItemConditionType getType();

    /** The parameters the condition reads. */
    default Set<LootContextParam<?>> getReferencedContextParams() {
        return Set.of();
    }
}
