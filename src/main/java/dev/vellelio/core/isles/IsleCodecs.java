/*
 * Builds the map codec for the isle cluster settings, reading a nested JSON shape and flattening
 * it into the single IsleSettings constructor. Ranges come in two forms: top_y and cluster use a
 * min/max object, while the three radius ranges use a two-element list. The radius and weight
 * groups decode into private records that are then unpacked. Numeric fields are bounded at decode
 * time, and the finished settings pass through validate, so one failing check rejects the whole
 * structure config.
 */
package dev.vellelio.core.isles;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

/** Codecs for the cluster configuration, validated so bad datapacks fail at load, not gameplay. */
public final class IsleCodecs {

    private IsleCodecs() {}

    /**
     * The codec does not compare min with max, so this decodes min above max unchanged.
     */
    static final Codec<IsleSettings.Range> RANGE_OBJECT = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("min").forGetter(IsleSettings.Range::min),
            Codec.INT.fieldOf("max").forGetter(IsleSettings.Range::max)
    ).apply(i, IsleSettings.Range::new));

    /**
     * listOf(2, 2) accepts only lists of exactly two ints, so [3, 7] becomes Range(3, 7) while [3]
     * or [3, 7, 9] fails to decode.
     */
    static final Codec<IsleSettings.Range> RANGE_PAIR = Codec.INT.listOf(2, 2).xmap(
            l -> new IsleSettings.Range(l.get(0), l.get(1)),
            r -> List.of(r.min(), r.max()));

    /**
     * Mirrors the nested "radius" object only; when encoding, the getter rebuilds it from the flat
     * settings.
     */
    private record Radii(IsleSettings.Range small, IsleSettings.Range medium, IsleSettings.Range large) {
        static final Codec<Radii> CODEC = RecordCodecBuilder.create(i -> i.group(
                RANGE_PAIR.fieldOf("small").forGetter(Radii::small),
                RANGE_PAIR.fieldOf("medium").forGetter(Radii::medium),
                RANGE_PAIR.fieldOf("large").forGetter(Radii::large)
        ).apply(i, Radii::new));
    }

    /**
     * Each weight is bounded to 0..1000 on its own; the three are not summed here.
     */
    private record Weights(int small, int medium, int large) {
        static final Codec<Weights> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.intRange(0, 1000).fieldOf("small").forGetter(Weights::small),
                Codec.intRange(0, 1000).fieldOf("medium").forGetter(Weights::medium),
                Codec.intRange(0, 1000).fieldOf("large").forGetter(Weights::large)
        ).apply(i, Weights::new));
    }

    /**
     * An unknown id becomes a decode error that names the bad string, and encoding writes
     * IsleSize::id back.
     */
    private static final Codec<IsleSize> SIZE = Codec.STRING.comapFlatMap(
            s -> IsleSize.byId(s).map(DataResult::success)
                    .orElseGet(() -> DataResult.error(() -> "unknown isle size " + s)),
            IsleSize::id);

    public static final MapCodec<IsleSettings> SETTINGS = RecordCodecBuilder.<IsleSettings>mapCodec(i -> i.group(
            RANGE_OBJECT.fieldOf("top_y").forGetter(IsleSettings::topY),
            Codec.intRange(0, 200).fieldOf("min_clearance").forGetter(IsleSettings::minClearance),
            RANGE_OBJECT.fieldOf("cluster").forGetter(IsleSettings::cluster),
            Radii.CODEC.fieldOf("radius").forGetter(s -> new Radii(s.small(), s.medium(), s.large())),
            Weights.CODEC.fieldOf("weights").forGetter(s -> new Weights(s.weightSmall(), s.weightMedium(), s.weightLarge())),
            Codec.floatRange(0, 50f).fieldOf("crystal_clusters_per_100_top").forGetter(IsleSettings::crystalsPer100Top),
            SIZE.fieldOf("lode_from").forGetter(IsleSettings::lodeFrom),
            Codec.intRange(0, 8).fieldOf("trees_max").forGetter(IsleSettings::treesMax),
            Codec.floatRange(0, 1f).fieldOf("wind_shrine_chance").forGetter(IsleSettings::windShrineChance)
    ).apply(i, (top, clear, clus, radii, weights, crystals, lode, trees, shrine) -> new IsleSettings(
            top, clear, clus,
            radii.small, radii.medium, radii.large,
            weights.small, weights.medium, weights.large,
            crystals, lode, trees, shrine
    ))).validate(s -> {
        // A null problem means valid; any other string becomes the error message of the failed
        // decode.
        String problem = s.problem();
        return problem == null ? DataResult.success(s)
                : DataResult.error(() -> problem);
    });
}
