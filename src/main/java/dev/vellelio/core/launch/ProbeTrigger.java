/*
 * Advancement criteria decoded from JSON with an optional player predicate, an optional module id
 * and a positive count. A call to trigger passes a launch-count map to every listening instance of
 * the player, and matches reports true once the sum for its module reaches count.
 */
package dev.vellelio.core.launch;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.Optional;

import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.EntityPredicate;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ExtraCodecs;

/**
 * Advancement trigger that fires once the launch counts summed for the instance's module (or for all
 * modules, when none is given) reach its {@code count}.
 */
public final class ProbeTrigger extends SimpleCriterionTrigger<ProbeTrigger.Instance> {
    @Override
    public Codec<Instance> codec() {
        return Instance.CODEC;
    }

    public record Instance(Optional<ContextAwarePredicate> player, Optional<ResourceLocation> module, int count) implements SimpleCriterionTrigger.SimpleInstance {
        /**
         * A count must be positive and defaults to 1 when omitted, so an instance without a count
         * matches once the sum is at least 1.
         */
        public static final Codec<Instance> CODEC = RecordCodecBuilder.create(i -> i.group(
                EntityPredicate.ADVANCEMENT_CODEC.optionalFieldOf("player").forGetter(Instance::player),
                ResourceLocation.CODEC.optionalFieldOf("module").forGetter(Instance::module),
                ExtraCodecs.POSITIVE_INT.optionalFieldOf("count", 1).forGetter(Instance::count)
        ).apply(i, Instance::new));

        public boolean matches(Map<String, Long> counts) {
            // A missing module becomes null for LaunchCounts.sum; with count 3, a sum of 2 fails
            // and a sum of 3 or more matches.
            return LaunchCounts.sum(counts, this.module.map(ResourceLocation::toString).orElse(null)) >= this.count;
        }
    }

    public void trigger(ServerPlayer player, Map<String, Long> modules) {
        // Each listening instance of this player is tested against the same map, and those that
        // match are awarded.
        this.trigger(player, inst -> inst.matches(modules));
    }
}
