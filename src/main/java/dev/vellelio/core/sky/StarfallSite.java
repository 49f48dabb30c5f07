package dev.vellelio.core.sky;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;

/**
 * One fall site: where it lands, what it carries, and how far its crater
 * has been carved. Saved to and loaded from NBT.
 */
public final class StarfallSite {

    /**
     * id and seed never change; x and z change when the site moves.
     */
    public final long id;
    /** Impact column, XZ; changed when the site moves. */
    public int x, z;
    public final String metal;
    public final String size;
    public final Origin origin;
    public final long seed;
    public long impactTime;
    public long coolsAt;

    /** A live fall, or an old crater. */
    public enum Origin {LIVE, OLD}

    /** Progress of the crater carve. */
    public enum State {PENDING, CARVING, CARVED, BURNED}

    /** Crater centre height; MIN_VALUE means not yet read. */
    public int centreY = Integer.MIN_VALUE;

    /** Position of the core block, or null while there is none. */
    public BlockPos core = null;

    public State state = State.PENDING;
    /** Resume point of the carve. */
    public int cursor;
    public int moves;
    public boolean veinAdded;
    /** The fall was forced rather than rolled by chance. */
    public boolean forced;
    /** Whether the impact has happened. */
    public boolean impacted;

    public StarfallSite(long id, int x, int z, String metal, String size, Origin origin,
            long seed) {
        this.id = id;
        this.x = x;
        this.z = z;
        this.metal = metal;
        this.size = size;
        this.origin = origin;
        this.seed = seed;
    }

    public ChunkPos chunk() {
        // The shift floors, so x -1 is in chunk -1, not 0.
        return new ChunkPos(x >> 4, z >> 4);
    }

    /** Not yet fully carved. */
    public boolean open() {
        // CARVED and BURNED count as closed.
        return state == State.PENDING || state == State.CARVING;
    }

    /** Chunk keys covering {@code reach} blocks around the impact column. */
    public long[] chunks(int reach) {
        // Inclusive chunk range: x 0 with reach 12 spans chunks -1..0, so 2 chunks per axis and 4
        // in all.
        int x0 = (x - reach) >> 4;
        int x1 = (x + reach) >> 4;
        int z0 = (z - reach) >> 4;
        int z1 = (z + reach) >> 4;
        long[] out = new long[(x1 - x0 + 1) * (z1 - z0 + 1)];
        int i = 0;
        for (int cx = x0; cx <= x1; cx++) {
            for (int cz = z0; cz <= z1; cz++) {
                out[i++] = ChunkPos.asLong(cx, cz);
            }
        }
        return out;
    }

    CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putLong("id", id);
        t.putInt("x", x);
        t.putInt("z", z);
        t.putString("metal", metal);
        t.putString("size", size);
        t.putString("origin", origin.name());
        t.putLong("seed", seed);
        t.putLong("impact", impactTime);
        t.putLong("coolsAt", coolsAt);
        // Always written, including MIN_VALUE, which reads back as not yet read.
        t.putInt("centreY", centreY);
        // Written only when present; load reads an absent key as no core.
        if (core != null) {
            t.putLong("core", core.asLong());
        }
        t.putString("state", state.name());
        t.putInt("cursor", cursor);
        t.putInt("moves", moves);
        t.putBoolean("vein", veinAdded);
        t.putBoolean("forced", forced);
        t.putBoolean("impacted", impacted);
        return t;
    }

    static StarfallSite load(CompoundTag t) {
        // An unrecognised origin name falls back to LIVE, and an unrecognised state to PENDING.
        StarfallSite s = new StarfallSite(t.getLong("id"), t.getInt("x"), t.getInt("z"),
                t.getString("metal"), t.getString("size"),
                StarfallSite.enumOr(Origin.class, t.getString("origin"), Origin.LIVE),
                t.getLong("seed"));
        s.impactTime = t.getLong("impact");
        s.coolsAt = t.getLong("coolsAt");
        // Absence means not yet read.
        s.centreY = t.contains("centreY") ? t.getInt("centreY") : Integer.MIN_VALUE;
        s.core = t.contains("core") ? BlockPos.of(t.getLong("core")) : null;
        s.state = enumOr(State.class, t.getString("state"), State.PENDING);
        s.cursor = t.getInt("cursor");
        s.moves = t.getInt("moves");
        s.veinAdded = t.getBoolean("vein");
        s.forced = t.getBoolean("forced");
        s.impacted = t.getBoolean("impacted");
        return s;
    }

    private static <E extends Enum<E>> E enumOr(Class<E> type, String name, E fallback) {
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    @Override
    public String toString() {
        return "#" + id + " " + state + " " + metal + "/" + size + " " + origin
                + " at " + x + "," + z;
    }
}
