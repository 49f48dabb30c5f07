package dev.vellelio.core.immersion;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The lines shown for pinned quests: each quest's title with a progress tally,
 * or a ✔ once the quest is complete. Incomplete quests come first, and at most
 * {@link #MAX_LINES} lines are shown, the last one becoming an overflow marker
 * when there are more quests.
 */
public final class PinnedLines {

    public static final int MAX_LINES = 8;
    public static final String MORE = "…";
    public static final String DONE = "✔";

    /** A pinned quest's state and its task tallies. */
    public record Quest(String title, boolean complete, int tasks, int tasksDone,
                        String progress, String maxProgress) {}

    /** One line: the title and its tally, or the overflow marker. */
    public record Line(String title, String progress, boolean more) {}

    private PinnedLines() {}

    /**
     * The tally to show: ✔ once the quest is complete, "cur/max" for a single
     * task with a goal other than 1, or "done/total" tasks otherwise.
     */
    public static String progress(Quest q) {
        if (q.complete()) return DONE;
        // A goal of "1" falls through to the task count. One task with 0 of 1 done still shows
        // "0/1".
        if (q.tasks() == 1 && !q.progress().isEmpty() && !q.maxProgress().isEmpty()
                && !q.maxProgress().equals("1")) {
            return q.progress() + "/" + q.maxProgress();
        }
        // The done count is capped at the total: 5 done of 3 shows "3/3". Zero tasks shows "0/0".
        return Math.min(q.tasksDone(), q.tasks()) + "/" + q.tasks();
    }

    /**
     * The lines for the given quests, incomplete ones first. Over the cap, the
     * first {@code MAX_LINES - 1} quests are shown followed by an overflow line.
     */
    public static List<Line> lines(List<Quest> quests) {
        List<Quest> sorted = new ArrayList<>(quests);
        // List.sort is stable and false sorts before true. Incomplete quests come first, and each
        // group keeps its given order.
        sorted.sort(Comparator.comparing(Quest::complete));
        List<Line> out = new ArrayList<>();
        boolean overflow = sorted.size() > MAX_LINES;
        // Ten quests give 7 quest lines plus the overflow line, 8 in all. Exactly 8 quests are all
        // shown.
        int take = overflow ? MAX_LINES - 1 : sorted.size();
        for (int i = 0; i < take; i++) {
            out.add(new Line(sorted.get(i).title(), progress(sorted.get(i)), false));
        }
        if (overflow) {
            out.add(new Line("", "", true));
        }
        return out;
    }
}
