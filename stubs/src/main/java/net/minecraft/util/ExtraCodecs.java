// Stand-in for Minecraft's ExtraCodecs: codecs with range checks.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

/** More codecs. */
public final class ExtraCodecs {
    /** An int of at least 0. */
    public static final Codec<Integer> NON_NEGATIVE_INT = Codec.INT.validate(i -> i >= 0
            ? DataResult.success(i) : DataResult.error(() -> "Value must be non-negative: " + i));
    /** An int of at least 1. */
    public static final Codec<Integer> POSITIVE_INT = Codec.INT.validate(i -> i > 0
            ? DataResult.success(i) : DataResult.error(() -> "Value must be positive: " + i));

    private ExtraCodecs() {
    }
}
