// Stand-in for Minecraft's PotionContents: the potion and extra effects of a stack.
package net.minecraft.world.item.alchemy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

/** A potion, a custom colour and custom effects. */
public record PotionContents(Optional<Holder<Potion>> potion, Optional<Integer> customColor,
                             List<MobEffectInstance> customEffects) {
    /**
     * Only id, duration and amplifier are read; the game's effect codec also carries ambient,
     * show_particles and show_icon, which this stub drops.
     */
    private static final Codec<MobEffectInstance> EFFECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.registry(Registries.MOB_EFFECT).holderByNameCodec().fieldOf("id")
                    .forGetter(MobEffectInstance::getEffect),
            Codec.INT.optionalFieldOf("duration", 0).forGetter(MobEffectInstance::getDuration),
            Codec.INT.optionalFieldOf("amplifier", 0).forGetter(MobEffectInstance::getAmplifier)
    ).apply(i, (Holder<MobEffect> e, Integer d, Integer a) -> new MobEffectInstance(e, d, a)));

    public static final Codec<PotionContents> CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.registry(Registries.POTION).holderByNameCodec().optionalFieldOf("potion")
                    .forGetter(PotionContents::potion),
            Codec.INT.optionalFieldOf("custom_color").forGetter(PotionContents::customColor),
            EFFECT_CODEC.listOf().optionalFieldOf("custom_effects", List.of()).forGetter(PotionContents::customEffects)
    ).apply(i, PotionContents::new));
}
