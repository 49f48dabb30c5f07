package dev.vellelio.core.crown;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * The chord book of the server. Data-driven: {@code data/<ns>/vellelio_crown/chords.json}.
 *
 * <p>File format — one entry per chord:
 * <pre>{@code
 * {
 *   "ore_wash": { "lenses": [0, 1], "signal": 1 },
 *   "plate":    { "lenses": [2],    "signal": 2 }
 * }
 * }</pre>
 *
 * <p>Loading is all-or-nothing per file: one bad chord, or one conflict with an
 * already accepted file, rejects that whole file and records why.
 */
public record ChordLibrary(Map<String, Chord> chords, List<String> errors) {

    /** At most one chord per signal value 1-15. */
    public static final int MAX_CHORDS = 15;

    /**
     * What current() and latest() return before the first reload.
     */
    public static final ChordLibrary EMPTY = new ChordLibrary(Map.of(), List.of());

    /** Allowed characters of a chord name (without namespace). */
    private static final Pattern NAME = Pattern.compile("[a-z0-9_]+");

    // `pending` is what the last reload parsed, set already while preparing.
    // `current` is the library last applied.

    private static volatile ChordLibrary current = EMPTY, pending = EMPTY;

    public static ChordLibrary current() { return current; }
    /**
     * May return a library that prepare has parsed but apply has not yet made current.
     */
    public static ChordLibrary latest() { return pending; }

    static void setPending(ChordLibrary lib) { pending = lib; }
    /**
     * Pending follows too, so latest() never lags behind current().
     */
    static void setCurrent(ChordLibrary lib) { current = lib; pending = lib; }

    public Optional<Chord> get(String id) { return Optional.ofNullable(chords.get(id)); }

    /**
     * Parse rejects two chords with equal lenses, so at most one chord can match.
     */
    public Optional<Chord> byMask(int mask) {
        for (Chord c : chords.values()) if (c.mask() == mask) return Optional.of(c);
        return Optional.empty();
    }

    /* ---- parsing ---- */

    public static ChordLibrary parse(Map<String, JsonElement> files) {
        Map<String, Chord> all = new LinkedHashMap<>();
        List<String> errors = new ArrayList<>();
        // Files are taken in key order; a rejected file is reported by name.
        for (var f : new TreeMap<>(files).entrySet()) {
            // A key without a colon is read as the minecraft namespace.
            String ns = f.getKey().contains(":") ? f.getKey().substring(0, f.getKey().indexOf(':')) : "minecraft";
            List<String> fileErrors = new ArrayList<>();
            Map<String, Chord> fileChords = parseFile(ns, f.getValue(), fileErrors);
            // Conflicts with chords already accepted and within this file:
            // same id, same signal, or the same lenses.
            Map<Integer, String> signals = new HashMap<>(), masks = new HashMap<>();
            for (Chord c : all.values()) { signals.put(c.signal(), c.id()); masks.put(c.mask(), c.id()); }
            for (Chord c : fileChords.values()) {
                if (all.containsKey(c.id())) fileErrors.add(c.id() + " is defined twice");
                String s = signals.put(c.signal(), c.id());
                if (s != null) fileErrors.add(c.id() + " shares signal " + c.signal() + " with " + s);
                String m = masks.put(c.mask(), c.id());
                if (m != null) fileErrors.add(c.id() + " has the same lenses as " + m);
            }
            // Counts the whole file: 14 accepted plus a file of 2 makes 16, which rejects both
            // chords of that file.
            if (all.size() + fileChords.size() > MAX_CHORDS) fileErrors.add("more than " + MAX_CHORDS + " chords");
            // Nothing from a file with any error is kept, not even its valid chords.
            if (fileErrors.isEmpty()) all.putAll(fileChords);
            else errors.add(f.getKey() + ": " + String.join("; ", fileErrors));
        }
        // Callers get read-only views; the error list is copied.
        return new ChordLibrary(Collections.unmodifiableMap(all), List.copyOf(errors));
    }

    private static Map<String, Chord> parseFile(String ns, JsonElement json, List<String> errors) {
        Map<String, Chord> out = new LinkedHashMap<>();
        // Every failure below is recorded and parsing goes on, so one pass reports all problems of
        // the file.
        if (json == null || !json.isJsonObject()) { errors.add("not a JSON object"); return out; }
        for (var e : json.getAsJsonObject().entrySet()) {
            String name = e.getKey();
            // The namespace comes from the file, so only the bare name is checked here.
            if (!NAME.matcher(name).matches()) { errors.add("bad chord name '" + name + "'"); continue; }
            if (!e.getValue().isJsonObject()) { errors.add(name + ": not an object"); continue; }
            JsonObject o = e.getValue().getAsJsonObject();
            // Checked reads rather than casts: a malformed chord becomes an error
            // for this file instead of an exception.
            if (!o.has("lenses") || !o.get("lenses").isJsonArray()) { errors.add(name + ": no lens list"); continue; }
            JsonArray lenses = o.getAsJsonArray("lenses");
            int mask = 0;
            boolean bad = false;
            for (JsonElement el : lenses) {
                if (!el.isJsonPrimitive() || !el.getAsJsonPrimitive().isNumber()) {
                    errors.add(name + ": lens " + el + " is not a number"); bad = true; continue;
                }
                int n = el.getAsInt();
                // getAsInt truncates, so 1.5 reads as 1; comparing against the double value
                // rejects it.
                if (n < 0 || n >= Chord.LENSES || el.getAsDouble() != n) {
                    errors.add(name + ": lens " + el + " is not in 0.." + (Chord.LENSES - 1)); bad = true; continue;
                }
                // The bit is still set after a repeat, so a third copy is reported again.
                if ((mask & (1 << n)) != 0) { errors.add(name + ": lens " + n + " twice"); bad = true; }
                mask |= 1 << n;
            }
            // Also reached when every listed lens was invalid, which adds this error to theirs.
            if (mask == 0) { errors.add(name + ": empty chord"); bad = true; }
            // A missing or non-numeric signal reads as -1 and is rejected below.
            int signal = o.has("signal") && o.get("signal").isJsonPrimitive()
                    && o.getAsJsonPrimitive("signal").isNumber() ? o.get("signal").getAsInt() : -1;
            if (signal < 1 || signal > 15) { errors.add(name + ": signal must be 1..15"); bad = true; }
            // The id is the namespace of the file plus the name, e.g. vellelio:ore_wash.
            if (!bad) out.put(ns + ":" + name, new Chord(ns + ":" + name, mask, signal));
        }
        return out;
    }

}
