/*
 * An advancement criterion trigger whose instances match a player who passes their optional player
 * predicate, and nothing else. Callers invoke trigger(player) once for each rider, and
 * SimpleCriterionTrigger then checks every listening instance against that player.
 */
package dev.vellelio.core.proof;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.EntityPredicate;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

/** Fires for each player aboard a rocket that {@link SiloLaunch} judged a silo launch. */
public final class SiloLaunchTrigger extends SimpleCriterionTrigger<SiloLaunchTrigger.Instance> {

    @Override
    public Codec<Instance> codec() {
        return Instance.CODEC;
    }

    public void trigger(ServerPlayer player) {
        // The instance test always returns true, so whether an instance matches rests only on the
        // player predicate, which the superclass checks.
        trigger(player, inst -> true);
    }

    public record Instance(Optional<ContextAwarePredicate> player) implements SimpleCriterionTrigger.SimpleInstance {

        public static final Codec<Instance> CODEC = RecordCodecBuilder.create(i -> i.group(
                        EntityPredicate.ADVANCEMENT_CODEC.optionalFieldOf("player").forGetter(Instance::player))
                .apply(i, Instance::new));
    }
}
