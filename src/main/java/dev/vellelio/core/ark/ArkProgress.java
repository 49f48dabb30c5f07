package dev.vellelio.core.ark;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Archipelago progress: which groups are done, what has been banked, and which blocks this mod has grown (so removal can take exactly
 * those).
 */
public final class ArkProgress {

    /** Groups (flora/fauna/work/crown) that have been met. */
    final Set<String> groups = new TreeSet<>();
    /** Banked flora counts by key. */
    final Map<String, Integer> flora = new TreeMap<>();
    /** Banked crown counts by index. */
    final Map<Integer, Integer> crown = new TreeMap<>();
    /** The fauna entity chosen for the current cycle. */
    String faunaEntity = "";

    /** The current growth stage. */
    int stage;
    /** Whether the island is fully grown. */
    boolean complete;
    /**
     * The plinth this progress belongs to, packed as a block pos long. {@code Long.MIN_VALUE} = not bound yet.
     */
    long plinth = Long.MIN_VALUE;

    /** Every block this mod has placed, in placement order: position -> block id. */
    final Map<Long, String> grown = new LinkedHashMap<>();

    /**
     * These accessors return the live collections, so changes through them alter this progress.
     */
    public Set<String> groups() {
        return groups;
    }

    public Map<String, Integer> flora() {
        return flora;
    }

    public Map<Integer, Integer> crown() {
        return crown;
    }

    public String faunaEntity() {
        return faunaEntity;
    }

    public int stage() {
        return stage;
    }

    public boolean complete() {
        return complete;
    }

    public long plinth() {
        return plinth;
    }

    public Map<Long, String> grown() {
        return grown;
    }

    public boolean has(String group) {
        return groups.contains(group);
    }

    /**
     * Resets everything except the plinth binding, so the progress stays tied to its plinth.
     */
    void clear() {
        groups.clear();
        flora.clear();
        crown.clear();
        faunaEntity = "";
        stage = 0;
        complete = false;
        grown.clear();
    }
}
