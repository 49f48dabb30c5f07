package dev.vellelio.core.proof;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.vellelio.core.age.AgeId;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.EntityPredicate;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.Item;

/**
 * Fires with the player's team counts. Conditions read how much of {@code item} or {@code tag}
 * the team processed, lifetime or since a given Age.
 */
public final class TallyTrigger extends SimpleCriterionTrigger<TallyTrigger.Instance> {

    @Override
    public Codec<Instance> codec() {
        return Instance.CODEC;
    }

    public void trigger(ServerPlayer player, TallyCounts counts) {
        // Every listening instance is checked against the same counts snapshot.
        trigger(player, inst -> inst.matches(counts));
    }

    public record Instance(Optional<ContextAwarePredicate> player, Optional<ResourceLocation> item,
                           Optional<ResourceLocation> tag, int count,
                           Optional<AgeId> age) implements SimpleCriterionTrigger.SimpleInstance {

        /**
         * An unknown Age id fails decoding here, whereas TallyData.load quietly drops such rows.
         */
        private static final Codec<AgeId> AGE = Codec.STRING.comapFlatMap(
                s -> AgeId.byId(s).map(DataResult::success).orElseGet(() -> DataResult.error(() -> "unknown Age " + s)),
                AgeId::id);

        /**
         * count must be positive, so a condition can never be met by zero.
         */
        public static final Codec<Instance> CODEC = RecordCodecBuilder.<Instance>create(i -> i.group(
                        EntityPredicate.ADVANCEMENT_CODEC.optionalFieldOf("player")
                                .forGetter(Instance::player),
                        ResourceLocation.CODEC.optionalFieldOf("item").forGetter(Instance::item),
                        ResourceLocation.CODEC.optionalFieldOf("tag").forGetter(Instance::tag),
                        ExtraCodecs.POSITIVE_INT.fieldOf("count").forGetter(Instance::count),
                        AGE.optionalFieldOf("age").forGetter(Instance::age))
                .apply(i, Instance::new))
                // Exactly one of item/tag must be given.
                .validate(inst -> inst.item.isPresent() == inst.tag.isPresent()
                        ? DataResult.error(() -> "vellelio:tally needs exactly one of item and tag")
                        : DataResult.success(inst));

        /** True once the given counts reach {@code count} of the filtered item over the epoch. */
        public boolean matches(TallyCounts counts) {
            // No age means the lifetime sum; with an age, earlier Ages are left out. With count
            // 100, 60 counted before the Age and 50 from it on gives 50, so no match.
            return counts.sum(itemFilter(), age.orElse(null)) >= count;
        }

        /** This condition's item filter, as built by {@link TallyTrigger#filter}. */
        public Predicate<String> itemFilter() {
            return TallyTrigger.filter(item, tag);
        }
    }

    /**
     * Item-or-tag predicate over item ids: matches the exact item id if one is given, otherwise
     * any registered item in the tag.
     */
    public static Predicate<String> filter(Optional<ResourceLocation> item,
                                           Optional<ResourceLocation> tag) {
        // The item takes precedence; validation means only one of the two is ever set.
        if (item.isPresent()) {
            String id = item.get().toString();
            return id::equals;
        }
        // Throws only if both are absent, which the validated codec rules out.
        TagKey<Item> key = TagKey.create(Registries.ITEM, tag.orElseThrow());
        return rawId -> {
            // Ids that fail to parse or are no longer registered never match a tag.
            ResourceLocation rl = ResourceLocation.tryParse(rawId);
            // Tag membership is read at test time, so the current tag contents apply.
            return rl != null && BuiltInRegistries.ITEM.getOptional(rl)
                    .map(entry -> entry.builtInRegistryHolder().is(key)).orElse(false);
        };
    }
}
