/*
 * Immutable snapshot of a control's running mission: phase, ticks spent in it, progress against
 * work, module, probe stack and returned stacks. The constructor copies every stack, so a Mission
 * never shares stacks with its caller. CODEC serialises it, and STREAM_CODEC reuses CODEC for
 * network sync. with() moves to a new phase while keeping the fixed parts. Equality compares
 * stacks by content.
 */
package dev.vellelio.core.launch;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Objects;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * The mission the control BE is on. The probe item and the returns are kept as copies.
 */
public record Mission(
        LaunchRules.Phase phase,
        int phaseTime,
        long progress,
        int work,
        String module,
        ItemStack probe,
        List<ItemStack> returns
) {
    /**
     * Phases are written by Enum::name, so renaming a constant changes how saved missions decode.
     */
    private static final Codec<LaunchRules.Phase> PHASE =
            Codec.STRING.xmap(s -> {
                // Unknown phase names fall back to FLIGHT instead of failing to decode.
                try {
                    return LaunchRules.Phase.valueOf(s);
                } catch (IllegalArgumentException e) {
                    return LaunchRules.Phase.FLIGHT;
                }
            }, Enum::name);

    /**
     * Every field is required. OPTIONAL_CODEC lets the probe and returns hold empty stacks.
     */
    public static final Codec<Mission> CODEC = RecordCodecBuilder.create(i -> i.group(
            PHASE.fieldOf("phase").forGetter(Mission::phase),
            Codec.INT.fieldOf("phase_time").forGetter(Mission::phaseTime),
            Codec.LONG.fieldOf("progress").forGetter(Mission::progress),
            Codec.INT.fieldOf("work").forGetter(Mission::work),
            Codec.STRING.fieldOf("module").forGetter(Mission::module),
            ItemStack.OPTIONAL_CODEC.fieldOf("probe").forGetter(Mission::probe),
            ItemStack.OPTIONAL_CODEC.listOf().fieldOf("returns").forGetter(Mission::returns)
    ).apply(i, Mission::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, Mission> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    /**
     * The returned list comes from toList and is unmodifiable.
     */
    public Mission {
        probe = probe.copy();
        returns = returns.stream().map(ItemStack::copy).toList();
    }

    /**
     * The constructor copies probe and returns again, so each step gets its own stacks.
     */
    public Mission with(LaunchRules.Phase phase, int phaseTime, long progress) {
        return new Mission(phase, phaseTime, progress, work, module, probe, returns);
    }

    /** True once the descent phase has lasted 160 ticks. */
    public boolean landed() {
        // Any phase other than DESCENT is never landed, however long it lasts.
        return phase == LaunchRules.Phase.DESCENT && phaseTime >= 160;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Mission m)) return false;
        return phase == m.phase && phaseTime == m.phaseTime && progress == m.progress
                && work == m.work && module.equals(m.module)
                && ItemStack.matches(probe, m.probe)
                && returns.size() == m.returns.size()
                && java.util.stream.IntStream.range(0, returns.size())
                        .allMatch(k -> ItemStack.matches(returns.get(k), m.returns.get(k)));
    }

    @Override
    public int hashCode() {
        // Stacks are left out of the hash. Missions equal by equals still share all hashed fields,
        // so the contract holds.
        return Objects.hash(phase, phaseTime, progress, work, module);
    }
}
