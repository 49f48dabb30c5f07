// Stand-in for Minecraft's ContextAwarePredicate: loot conditions run on an advancement's player.
package net.minecraft.advancements.critereon;

import java.util.List;

import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** Conditions checked against a player. */
public class ContextAwarePredicate {
    private final List<LootItemCondition> conditions;

    public ContextAwarePredicate(List<LootItemCondition> conditions) {
        this.conditions = List.copyOf(conditions);
    }

    public List<LootItemCondition> conditions() {
        return conditions;
    }
}
