// Stand-in for Stargate Journey's CommonStargateConfig: the dialing energy costs.
package net.povstalec.sgjourney.common.config;

/** Stargate energy settings; the pack's values are set by whoever loads the pack's config. */
public final class CommonStargateConfig {
    /** FE to open a connection within a solar system. */
    public static final LongValue system_wide_connection_energy_cost = new LongValue(5_000_000L);
    /** FE to open a connection to another solar system. */
    public static final LongValue interstellar_connection_energy_cost = new LongValue(50_000_000L);
    /** FE per tick an open system-wide wormhole draws. */
    public static final LongValue system_wide_connection_energy_draw = new LongValue(5L);

    private CommonStargateConfig() {
    }

    /** A long setting. */
    public static final class LongValue {
        private volatile long value;

        LongValue(long defaultValue) {
            this.value = defaultValue;
        }

        public Long get() {
            return value;
        }

        public void set(long value) {
            this.value = value;
        }
    }
}
