package dev.vellelio.core.origin;

import net.minecraft.core.BlockPos;

/**
 * Where things sit in The Origin for a given layout: the grand arena or the
 * classic one. Position-dependent code goes through one layout.
 */
public enum OriginLayout {
    /** The classic arena. */
    CLASSIC(20, 0, new BlockPos(0, 65, 14), new BlockPos(-3, 64, 22)),
    /** The grand arena: four altars, the platform and its ascent. */
    GRAND(GrandArenaPlan.RADIUS, 50, plan(GrandArenaPlan.arrival()), plan(GrandArenaPlan.gateOrigin()));

    public final int radius;
    public final int islandOffset;
    public final BlockPos arrival;
    public final BlockPos gateOrigin;

    private static BlockPos plan(int[] xyz) { return new BlockPos(xyz[0], xyz[1], xyz[2]); }

    OriginLayout(int radius, int islandOffset, BlockPos arrival, BlockPos gateOrigin) {
        this.radius = radius;
        this.islandOffset = islandOffset;
        this.arrival = arrival;
        this.gateOrigin = gateOrigin;
    }

    /**
     * GRAND puts the gate base at (0, 36, 93); CLASSIC at (0, 66, 31).
     */
    public BlockPos gateBase() { return gateOrigin.offset(3, 2, 9); }

    /**
     * GRAND puts the dhd at (0, 35, 87); CLASSIC at (0, 65, 25).
     */
    public BlockPos dhd() { return gateOrigin.offset(3, 1, 3); }

    public boolean hasAltars() { return this == GRAND; }

    /** The stored layout, or the arena version, decides the layout. */
    public static OriginLayout decide(String storedLayout, int arenaVersion) {
        return GrandArenaPlan.isGrand(storedLayout, arenaVersion) ? GRAND : CLASSIC;
    }

    public static OriginLayout byName(String name) {
        // Matching ignores case; a null or unknown name falls back to GRAND.
        for (OriginLayout l : values()) if (l.name().equalsIgnoreCase(name)) return l;
        return GRAND;
    }
}
