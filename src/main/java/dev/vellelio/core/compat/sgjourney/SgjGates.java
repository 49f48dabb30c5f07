package dev.vellelio.core.compat.sgjourney;

import net.povstalec.sgjourney.common.config.CommonStargateConfig;

/** What Stargate Journey's configuration makes a dial cost; only called while Stargate Journey is loaded. */
public final class SgjGates {
    private SgjGates() {
    }

    /** {system-wide connection FE, interstellar connection FE, wormhole FE per tick}. */
    public static long[] costs() {
        return new long[] {
                CommonStargateConfig.system_wide_connection_energy_cost.get(),
                CommonStargateConfig.interstellar_connection_energy_cost.get(),
                CommonStargateConfig.system_wide_connection_energy_draw.get()};
    }
}
