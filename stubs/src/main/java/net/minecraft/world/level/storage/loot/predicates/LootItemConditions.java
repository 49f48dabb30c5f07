// Stand-in for Minecraft's LootItemConditions: the vanilla loot condition types the stand-in loads.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/** Vanilla loot conditions: random_chance and survives_explosion; registered when the class loads. */
public final class LootItemConditions {
    /** Declared first: the types below reach it while they load. */
    static final Codec<LootItemCondition> DIRECT_CODEC = BuiltInRegistries.LOOT_CONDITION_TYPE.byNameCodec()
            .dispatch("condition", LootItemCondition::getType, LootItemConditionType::codec);
    public static final LootItemConditionType RANDOM_CHANCE = register("random_chance", RandomChance.CODEC);
    public static final LootItemConditionType SURVIVES_EXPLOSION = register("survives_explosion", SurvivesExplosion.CODEC);

    private LootItemConditions() {
    }

    private static LootItemConditionType register(String id, MapCodec<? extends LootItemCondition> codec) {
        return Registry.register(BuiltInRegistries.LOOT_CONDITION_TYPE, ResourceLocation.withDefaultNamespace(id),
                new LootItemConditionType(codec));
    }

    /** Holds with the given chance. */
    public record RandomChance(float chance) implements LootItemCondition {
        static final MapCodec<RandomChance> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.FLOAT.fieldOf("chance").forGetter(RandomChance::chance)).apply(i, RandomChance::new));

        @Override
        public LootItemConditionType getType() {
            return RANDOM_CHANCE;
        }

        @Override
        public boolean test(LootContext context) {
            return context.getRandom().nextFloat() < chance;
        }
    }

    /** Holds with the chance 1 / explosion radius (always when there is no explosion). */
    public record SurvivesExplosion() implements LootItemCondition {
        static final MapCodec<SurvivesExplosion> CODEC = MapCodec.unit(new SurvivesExplosion());

        @Override
        public LootItemConditionType getType() {
            return SURVIVES_EXPLOSION;
        }

        @Override
        public boolean test(LootContext context) {
            Float r = context.getParamOrNull(LootContextParams.EXPLOSION_RADIUS);
            return r == null || context.getRandom().nextFloat() <= 1.0F / r;
        }
    }
}
