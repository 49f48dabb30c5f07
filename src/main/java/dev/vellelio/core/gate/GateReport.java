package dev.vellelio.core.gate;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * What the recipe gate decided for one snapshot: counts by verdict, the dropped recipes,
 * notes and errors, as a summary line and as report lines.
 */
public final class GateReport {
    private final Instant at;
    private final List<String> ages;
    private final boolean enabled;
    private final boolean misconfigured;
    private final String tagSource;
    private final List<String> notes = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final List<String> dropped = new ArrayList<>();
    private final Map<String, Integer> reasons = new TreeMap<>();
    private int kept;
    private long millis;
    private String late = "";

    public GateReport(Instant at, List<String> ages, boolean enabled, boolean misconfigured, String tagSource) {
        this.at = at;
        this.ages = List.copyOf(ages);
        this.enabled = enabled;
        this.misconfigured = misconfigured;
        this.tagSource = tagSource;
    }

    public void note(String note) {
        notes.add(note);
    }

    /** One recipe's verdict. */
    public void record(String id, String type, String serializer, GateRules.Verdict verdict, String outputs) {
        if (verdict.keep()) {
            kept++;
            return;
        }
        reasons.merge(verdict.reason(), 1, Integer::sum);
        dropped.add(id + " (" + type + ", " + serializer + ") -> " + outputs + ": " + verdict.reason());
    }

    public void error(String recipeId, String what) {
        errors.add(recipeId + ": " + what);
    }

    /** Closes the report with the time the gate took. */
    public void finish(long millis) {
        this.millis = millis;
    }

    /** Recipes that came late, those of them dropped, and those dropped only by their outputs. */
    public void late(int late, int lateDropped, int resolvedDropped, long millis) {
        this.late = ", " + late + " late (" + lateDropped + " dropped), " + resolvedDropped
                + " dropped by their outputs alone";
    }

    /** One line: the Ages, what was kept and dropped and why, errors and time. */
    public String summary() {
        return "Recipe gate " + (enabled ? "" : "(disabled) ") + "for " + ages + ": " + kept + " kept, "
                + dropped.size() + " dropped " + reasons + late + ", " + errors.size() + " errors, " + millis
                + " ms; Age tags " + tagSource + (misconfigured ? " (misconfigured)" : "");
    }

    /** The whole report: summary, notes, errors and every dropped recipe. */
    public List<String> lines() {
        List<String> out = new ArrayList<>();
        out.add(at + " " + summary());
        notes.forEach(n -> out.add("note: " + n));
        errors.forEach(e -> out.add("error: " + e));
        dropped.forEach(d -> out.add("dropped: " + d));
        return out;
    }
}
