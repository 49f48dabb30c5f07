package dev.vellelio.core.balance;

/**
 * Scales rates of devices with several fuel slots by the share of fuel capacity that is burning.
 */
public final class FuelShare {
    private FuelShare() {
    }

    /**
     * Fraction in [0, 1] of a device's total fuel capacity that sits in fuelled slots. Negative
     * capacities count as empty.
     */
    public static float share(float[] capacities, boolean[] fuelled) {
        double total = 0;
        double burning = 0;
        for (int i = 0; i < capacities.length; i++) {
            float c = Math.max(0f, capacities[i]);
            total += c;
            // fuelled must be at least as long as capacities.
            if (fuelled[i]) {
                burning += c;
            }
        }
        // All capacities zero or negative gives 0, which also avoids dividing by zero.
        if (total <= 0) {
            return 0f;
        }
        return (float) Math.min(1.0, burning / total);
    }

    /**
     * {@code rate} scaled by {@code share}, floored; zero when the rate or the share is not
     * positive.
     */
    public static int scaledRate(int rate, float share) {
        if (rate <= 0 || share <= 0f) {
            return 0;
        }
        if (share >= 1f) {
            return rate;
        }
        // Example: rate 100 at share 0.333 gives 33.
        return (int) Math.floor((double) rate * share);
    }
}
