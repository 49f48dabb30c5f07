package dev.vellelio.core.sky;

import java.util.function.LongPredicate;
import java.util.function.LongToDoubleFunction;

/**
 * Rain, thunder, strikes and glass over a span of ticks, computed by
 * replaying given weather targets rather than by watching a live level.
 */
public record StormForecast(long ticks, long rainTicks, long thunderTicks,
        double strikes, double glass) {

    /** One real hour, in ticks. */
    public static final long REAL_HOUR = 72_000;

    /**
     * Ramps rain and thunder levels toward the caller's targets, at most 0.01
     * per tick, and tallies rain, thunder and expected strikes.
     *
     * @param data loaded table, for strike odds and sand per strike
     * @param fromTick first simulated tick
     * @param ticks number of ticks to simulate
     * @param rainLevel rain level the ramp starts from
     * @param thunderLevel thunder level the ramp starts from
     */
    public static StormForecast replay(SkyHarvestData.Storm data, long fromTick, long ticks,
            float rainLevel, float thunderLevel,
            LongToDoubleFunction rain,
            LongPredicate thunder) {
        // The result depends only on the inputs, so the same targets always give the same
        // forecast.
        long rainT = 0;
        long thunderT = 0;
        double strikes = 0;
        float r = rainLevel;
        float th = thunderLevel;
        for (long i = 0; i < ticks; i++) {
            long t = fromTick + i;
            float rainTarget = (float) rain.applyAsDouble(t);
            float thunderTarget = thunder.test(t) ? 1f : 0f;
            // Each level moves at most 0.01 per tick and stays in 0..1; from 0, rain needs about
            // 21 ticks to pass the 0.2 threshold.
            r = unit(r + step(rainTarget - r));
            th = unit(th + step(thunderTarget - th));
            boolean raining = r > 0.2f;
            // Thunder counts only while it is also raining.
            boolean thundering = raining && th > 0.9f;
            if (raining) {
                rainT++;
            }
            if (thundering) {
                thunderT++;
            }
            // Strike odds are sampled once every 20 ticks.
            if (i % 20 == 0) {
                // i starts at 0, so the first tick is sampled: 100 ticks give 5 samples.
                strikes += StormRules.strikeChance(data, raining, thundering, true);
            }
        }
        // Strikes is a sum of probabilities, so it and glass may be fractional.
        return new StormForecast(ticks, rainT, thunderT, strikes,
                strikes * data.sandPerStrike());
    }

    private static float unit(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    private static float step(float d) {
        return Math.max(-0.01f, Math.min(0.01f, d));
    }

    /** Glass per real hour at this forecast's rate; 0 for an empty span. */
    public double glassPerRealHour() {
        // Scales to 72000 ticks: glass 6 over 24000 ticks gives 18 per real hour.
        return ticks == 0 ? 0 : glass * REAL_HOUR / ticks;
    }
}
