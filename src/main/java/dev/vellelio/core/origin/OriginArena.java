package dev.vellelio.core.origin;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;

/**
 * Where things stand in The Origin for the layout in use: the central altar, the grand
 * arena's four altars and the nine islands of the archipelago around the arena. The
 * layout is decided by {@link OriginService} from the saved data when the server starts.
 */
public final class OriginArena {
    /** The central altar on the arena floor; both layouts share it, so the client can use it too. */
    public static final BlockPos ALTAR = new BlockPos(0, GrandArenaPlan.FLOOR_Y, 0);
    /** How far an island's ark ground reaches around its top, the same for every island. */
    static final int ARK_RADIUS = 12;

    private static volatile OriginLayout layout = OriginLayout.GRAND;

    private OriginArena() {}

    /** The layout of this save's arena. */
    public static OriginLayout layout() {
        return layout;
    }

    static void use(OriginLayout l) {
        layout = l;
    }

    /** The arena's radius. */
    public static int radius() {
        return layout.radius;
    }

    /** The altars of the arena in circuit order (N, E, S, W); none in the classic arena. */
    public static List<BlockPos> altars() {
        if (!layout.hasAltars()) return List.of();
        List<BlockPos> out = new ArrayList<>(GrandArenaPlan.ALTARS.length);
        for (int[] a : GrandArenaPlan.ALTARS) out.add(new BlockPos(a[0], GrandArenaPlan.ALTAR_Y, a[1]));
        return List.copyOf(out);
    }

    /**
     * The top of island {@code island} (age_0..age_8): the islands ring the arena 40 degrees
     * apart, in the directions of their sockets around the altar, beyond the arena's edge.
     */
    public static BlockPos islandTop(int island) {
        Objects.checkIndex(island, 9);
        double theta = Math.toRadians(island * 40 + 12);
        int d = layout.radius + layout.islandOffset + ARK_RADIUS;
        return new BlockPos((int) Math.round(Math.cos(theta) * d), GrandArenaPlan.FLOOR_Y,
                (int) Math.round(Math.sin(theta) * d));
    }

    /** How far the island's ark ground reaches around its top. */
    public static int arkRadius(int island) {
        Objects.checkIndex(island, 9);
        return ARK_RADIUS;
    }
}
