package dev.vellelio.core.immersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Trimming of item tooltips: detection of TFC's size and weight lines, and
 * which lines of a locked item's tooltip survive.
 *
 * <p>Works over the plain strings of the finished tooltip.
 */
public final class TooltipTrim {

    /** TFC's lang key prefixes of the weight and size lines. */
    public static final String WEIGHT_KEY_PREFIX = "tfc.enum.weight.";
    public static final String SIZE_KEY_PREFIX = "tfc.enum.size.";

    /** Lines kept after the locked message. */
    private static final int PS_LINES_AFTER_LOCKED = 2;

    private TooltipTrim() {}

    /** Whether the keys contain both a weight and a size line. */
    public static boolean isSizeWeight(Collection<String> translationKeys) {
        boolean weight = false;
        boolean size = false;
        for (String k : translationKeys) {
            // Both a weight key and a size key must be present for the line to count.
            if (k.startsWith(WEIGHT_KEY_PREFIX)) {
                weight = true;
            } else if (k.startsWith(SIZE_KEY_PREFIX)) {
                size = true;
            }
        }
        return weight && size;
    }

    /**
     * The lines to keep, as ascending indices into {@code plain}: the title, the
     * first line matching one of {@code lockedMessages} (after trimming) with a
     * blank line just before it and up to two lines after it, and the
     * description line if it follows directly. With no locked message, only the
     * title is kept.
     */
    public static List<Integer> lockedKeep(List<String> plain, Set<String> lockedMessages,
                                           String descriptionLine) {
        List<Integer> keep = new ArrayList<>();
        if (plain.isEmpty()) {
            return keep;
        }
        keep.add(0); // the title
        int at = -1;
        // The search starts at 1, so the title line is never taken as the locked message.
        for (int i = 1; i < plain.size(); i++) {
            if (lockedMessages.contains(plain.get(i).trim())) {
                at = i;
                break;
            }
        }
        if (at < 0) {
            return keep;
        }
        // A blank separator line right before the lock is kept with it.
        if (at - 1 >= 1 && plain.get(at - 1).isBlank()) {
            keep.add(at - 1);
        }
        int last = Math.min(plain.size() - 1, at + PS_LINES_AFTER_LOCKED);
        for (int i = at; i <= last; i++) {
            keep.add(i);
        }
        // The description line, only when it directly follows the kept block.
        int desc = last + 1;
        if (descriptionLine != null && desc < plain.size()
                && plain.get(desc).trim().equals(descriptionLine.trim())) {
            keep.add(desc);
        }
        // The indices come out ascending because of the order they are added: 0, the separator,
        // the block, then the description.
        return keep;
    }
}
