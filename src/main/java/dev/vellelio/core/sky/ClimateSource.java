package dev.vellelio.core.sky;

import net.minecraft.world.level.Level;

/** How harvests read climate. TfcClimateSource is the TFC backend; ClimateSources picks one by
 *  whether TFC is loaded. */
public interface ClimateSource {

    /** The average temperature at a position. */
    float averageTemp(Level level, int x, int y, int z);

    /** The instantaneous temperature at a position; its gap below the average splits the
     *  harvest seasons. */
    float instantTemp(Level level, int x, int y, int z);

    /** The same average reading, without loading the chunk where the backend allows; the default
     *  simply reads averageTemp. */
    default float averageTempUnloaded(Level level, int x, int y, int z) {
        // Backends that cannot avoid loading the chunk simply inherit this.
        return averageTemp(level, x, y, z);
    }

    /** No climate mod: every temperature reads as the same constant. */
    ClimateSource NONE = new ClimateSource() {
        @Override
        public float averageTemp(Level level, int x, int y, int z) {
            // Both readings are the same constant, so instant never exceeds average and every spot
            // reads as the cold half.
            return 10.0f;
        }

        @Override
        public float instantTemp(Level level, int x, int y, int z) {
            return 10.0f;
        }
    };
}
