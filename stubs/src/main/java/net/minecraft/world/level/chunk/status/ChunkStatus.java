// Stand-in for Minecraft's ChunkStatus: how far a chunk has been generated.
package net.minecraft.world.level.chunk.status;

/** Generation steps of a chunk; every chunk of the stand-in is FULL. */
public final class ChunkStatus {
    public static final ChunkStatus EMPTY = new ChunkStatus("empty", 0);
    public static final ChunkStatus STRUCTURE_STARTS = new ChunkStatus("structure_starts", 1);
    public static final ChunkStatus STRUCTURE_REFERENCES = new ChunkStatus("structure_references", 2);
    public static final ChunkStatus BIOMES = new ChunkStatus("biomes", 3);
    public static final ChunkStatus NOISE = new ChunkStatus("noise", 4);
    public static final ChunkStatus SURFACE = new ChunkStatus("surface", 5);
    public static final ChunkStatus CARVERS = new ChunkStatus("carvers", 6);
    public static final ChunkStatus FEATURES = new ChunkStatus("features", 7);
    public static final ChunkStatus INITIALIZE_LIGHT = new ChunkStatus("initialize_light", 8);
    public static final ChunkStatus LIGHT = new ChunkStatus("light", 9);
    public static final ChunkStatus SPAWN = new ChunkStatus("spawn", 10);
    public static final ChunkStatus FULL = new ChunkStatus("full", 11);

    private final String name;
    private final int index;

    private ChunkStatus(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public boolean isOrAfter(ChunkStatus other) {
        return index >= other.index;
    }

    @Override
    public String toString() {
        // Returns the bare name, whereas Minecraft gives the registry id with its namespace.
        return name;
    }
}
