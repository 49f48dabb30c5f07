// Stand-in for TFC's TFCConfig: the server settings the tree reads, at TFC's defaults.
package net.dries007.tfc.config;

import java.util.function.Supplier;

/** TFC's configs. */
public final class TFCConfig {
    public static final Server SERVER = new Server();

    private TFCConfig() {
    }

    /** Server settings. */
    public static final class Server {
        /** The health modifier at default nutrition (TFC's default 0.85). */
        public final Supplier<Double> nutritionDefaultHealthModifier = () -> 0.85;
    }
}
