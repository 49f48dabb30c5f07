/*
 * Holds one shared climate source, picked lazily on the first get by whether the tfc mod is
 * loaded; set replaces it, and setting null makes the next get pick again.
 */
package dev.vellelio.core.sky;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.compat.tfc.TfcClimateSource;

import net.neoforged.fml.ModList;

public final class ClimateSources {

    private static volatile ClimateSource current;

    private ClimateSources() {}

    public static ClimateSource get() {
        // The volatile field is read once into c, so the null check and the return see the same
        // value.
        ClimateSource c = current;
        if (c == null) {
            // Without a mod list or without TFC, fall back to the constant source.
            c = ModList.get() != null && ModList.get().isLoaded("tfc")
                    ? new TfcClimateSource() : ClimateSource.NONE;
            current = c;
            VellelioCore.LOGGER.debug("Sky climate source: {}", c.getClass().getSimpleName());
        }
        return c;
    }

    public static void set(ClimateSource source) {
        current = source;
    }
}
