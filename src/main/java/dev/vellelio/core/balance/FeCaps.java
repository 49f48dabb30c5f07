package dev.vellelio.core.balance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parsing and budget arithmetic of {@code balance.feCap}, free of game classes; the capability
 * plumbing lives in {@link EnergyMeter}.
 */
public record FeCaps(Map<String, Integer> caps, List<String> errors) {
    public static final FeCaps NONE = new FeCaps(Map.of(), List.of());

    /** A block id, '=' and a count of up to ten digits, surrounding whitespace allowed. */
    private static final Pattern ENTRY =
            Pattern.compile("\\s*([a-z0-9_.-]+:[a-z0-9_./-]+)\\s*=\\s*(\\d{1,10})\\s*");

    /**
     * Parses entries of {@code <block id>=<FE per tick>}. Whatever parses counts; rejected strings
     * say why and apply nothing. A count above {@link Integer#MAX_VALUE} is rejected too, since it
     * would not fit the int cap.
     */
    public static FeCaps parse(List<? extends String> entries) {
        Map<String, Integer> caps = new LinkedHashMap<>();
        List<String> errors = new ArrayList<>();
        for (String e : entries) {
            Matcher m = ENTRY.matcher(e);
            if (!m.matches()) {
                errors.add("'" + e + "' is not <block id>=<FE per tick>");
                continue;
            }
            long n = Long.parseLong(m.group(2));
            if (n > Integer.MAX_VALUE) {
                errors.add("'" + e + "': at most " + Integer.MAX_VALUE + " FE per tick");
                continue;
            }
            // The later value replaces the earlier one, but LinkedHashMap keeps the block at its
            // first position.
            if (caps.put(m.group(1), (int) n) != null) {
                errors.add("'" + e + "': " + m.group(1) + " is listed twice, the last entry counts");
            }
        }
        return new FeCaps(Collections.unmodifiableMap(caps), List.copyOf(errors));
    }

    /**
     * For the config builder: whether a list element is a string at all. The full check belongs
     * to {@link #parse}, which reports malformed entries.
     */
    public static boolean validEntry(Object o) {
        // Only checks the type; parse() reports the content.
        return o instanceof String;
    }

    /**
     * Remaining FE a block may move this tick: the cap less what it used, when that usage was
     * this tick, otherwise the full cap.
     */
    public static long room(int cap, long tick, long usedTick, long used) {
        // Example: cap 500 with 200 used this tick leaves 300; with 200 used in an earlier tick,
        // all 500 are free. The result never drops below zero.
        return usedTick == tick ? Math.max(0, cap - used) : cap;
    }
}
