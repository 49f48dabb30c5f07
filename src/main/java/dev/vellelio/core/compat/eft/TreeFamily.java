package dev.vellelio.core.compat.eft;

/**
 * Resolves a tree-family block id to its species.
 *
 * The block path is {@code wood/log/<species>} or {@code wood/wood/<species>};
 * the species keeps the block's namespace, so logs and wood blocks of the same
 * species resolve to the same id.
 */
public final class TreeFamily {
    private TreeFamily() {}

    /** Height limit for a tree-family trunk. */
    public static final int MAX_HEIGHT = 64;

    private static final String LOG = "wood/log/";
    private static final String WOOD = "wood/wood/";

    /** The species id for a tree-family block, or null when it is not one. */
    public static String species(String blockId) {
        if (blockId == null) {
            return null;
        }
        int colon = blockId.indexOf(':');
        // An id with no colon, or with an empty namespace, is not a tree block.
        if (colon <= 0) {
            return null;
        }
        String path = blockId.substring(colon + 1);
        String rest;
        if (path.startsWith(LOG)) {
            rest = path.substring(LOG.length());
        } else if (path.startsWith(WOOD)) {
            rest = path.substring(WOOD.length());
        } else {
            return null;
        }
        // A bare prefix or a nested path is rejected. "x:wood/log/oak" and "x:wood/wood/oak" both
        // give "x:oak", while "x:wood/log/oak/top" gives null.
        if (rest.isEmpty() || rest.indexOf('/') >= 0) {
            return null;
        }
        return blockId.substring(0, colon) + ":" + rest;
    }

    /** True when both blocks belong to the same tree species. */
    public static boolean sameTree(String a, String b) {
        String sa = species(a);
        // A null species never matches, so two non-tree blocks are never the same tree.
        return sa != null && sa.equals(species(b));
    }
}
