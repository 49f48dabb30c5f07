// Stand-in for Minecraft's net.minecraft.nbt.NbtAccounter.
package net.minecraft.nbt;

/**
 * Limits what reading binary NBT may take: a byte quota and a nesting depth. Going over either
 * throws a {@link RuntimeException}.
 */
public class NbtAccounter {
    private final long quota;
    private final int maxDepth;
    private long usage;
    private int depth;

    /** An accounter with the given byte quota and nesting depth. */
    public NbtAccounter(long quota, int maxDepth) {
        this.quota = quota;
        this.maxDepth = maxDepth;
    }

    /** An accounter with the given byte quota and the standard depth of {@link Tag#MAX_DEPTH}. */
    public static NbtAccounter create(long quota) {
        return new NbtAccounter(quota, Tag.MAX_DEPTH);
    }

    /** An accounter without a byte quota (depth still limited to {@link Tag#MAX_DEPTH}). */
    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE, Tag.MAX_DEPTH);
    }

    /** Counts bytes read; throws once over the quota. */
    public void accountBytes(long bytes) {
        usage += bytes;
        if (usage > quota) {
            throw new IllegalStateException("Tried to read NBT tag that was too big; tried to allocate: "
                    + usage + " bytes where max allowed: " + quota);
        }
    }

    /** Enters a compound or list; throws once too deep. */
    public void pushDepth() {
        if (++depth > maxDepth) {
            throw new IllegalStateException("Tried to read NBT tag with too high complexity, depth > " + maxDepth);
        }
    }

    /** Leaves a compound or list. */
    public void popDepth() {
        depth--;
    }

    /** Bytes counted so far. */
    public long getUsage() {
        return usage;
    }
}
