// Stand-in for FML's FMLEnvironment: the physical side the game runs on.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/** The physical side. The host runs the client in the server's process (single player), so CLIENT. */
public final class FMLEnvironment {
    /** The physical side of this process. */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
