package dev.vellelio.core.crown;

import java.util.ArrayList;
import java.util.List;

/**
 * A recipe key: which lenses it needs (one bit per lens) and the redstone
 * signal that selects it.
 *
 * @param id      {@code namespace:name}
 * @param mask    lens bits
 * @param signal  the redstone signal of this chord, 1-15
 */
public record Chord(String id, int mask, int signal) {

    /**
     * Nine lens bits, 0 to 8; ALL is 511, every lens set.
     */
    public static final int LENSES = 9, ALL = (1 << LENSES) - 1;

    /**
     * The id without its namespace; an id with no colon comes back whole.
     */
    public String name() {
        int i = id.indexOf(':');
        return i < 0 ? id : id.substring(i + 1);
    }

    /** The lens numbers set in this chord's mask, ascending. */
    public List<Integer> lenses() {
        return lenses(mask);
    }

    /**
     * Bits above 8 are ignored, so the result holds at most nine numbers.
     */
    public static List<Integer> lenses(int mask) {
        List<Integer> out = new ArrayList<>();
        for (int n = 0; n < LENSES; n++) if ((mask & 1 << n) != 0) out.add(n);
        return out;
    }

    /**
     * Repeated numbers collapse into one bit.
     */
    public static int mask(Iterable<Integer> lenses) {
        int m = 0;
        for (int n : lenses) m |= 1 << n;
        return m;
    }

    /** The lang key of a chord's translated name. */
    public static String langKey(String id) {
        int i = id.indexOf(':');
        return "vellelio.chord." + (i < 0 ? id : id.substring(i + 1));
    }
}
