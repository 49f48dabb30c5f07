package dev.vellelio.core.compat.ftbquests;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.immersion.PinnedLines;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

/**
 * The quests a player has pinned, read for the Age sign.
 *
 * <p>FTB Quests keeps the pinned ids in the team data, so the sign reads them
 * from there.
 *
 * <p>The class is touched only when the mod is loaded. It names FTB Quests
 * classes, and a class reference in a method fails at link time when the mod
 * is absent.
 */
public final class PinnedQuests {

    /**
     * At most one read per 500 ms. Calls in between get the cached lines.
     */
    private static final long REFRESH_MS = 500L;

    /**
     * MIN_VALUE marks "never read", so the first call always reads.
     */
    private static long readAt = Long.MIN_VALUE;
    private static List<PinnedLines.Line> cached = List.of();
    private static boolean failed;

    private PinnedQuests() {}

    /**
     * The pinned quests, shaped for {@link PinnedLines}. Empty when the mod is
     * absent, when nothing is pinned, or when the read failed once.
     */
    public static List<PinnedLines.Line> lines() {
        // This check must stay ahead of any use of Impl, so FTB Quests classes are never linked
        // without the mod.
        if (failed || !ModList.get().isLoaded("ftbquests")) {
            return List.of();
        }
        long now = Util.getMillis();
        // now - MIN_VALUE overflows to a negative number, below 500. Without the second clause the
        // first call would return the empty cache.
        if (now - readAt < REFRESH_MS && readAt != Long.MIN_VALUE) {
            return cached;
        }
        // Stamped before the read, so the timing window starts even when the read throws.
        readAt = now;
        try {
            // LinkageError is caught along with runtime exceptions, since a missing or changed FTB
            // Quests class surfaces as one.
            cached = PinnedLines.lines(Impl.read());
        } catch (RuntimeException | LinkageError e) {
            // one failure turns the reading off for the rest of the session
            failed = true;
            VellelioCore.LOGGER.error("Cannot read the pinned quests of FTB Quests; the Age sign shows none", e);
            cached = List.of();
        }
        return cached;
    }

    /** Isolated so a loader without the mod never verifies the class. */
    private static final class Impl {
        static List<PinnedLines.Quest> read() {
            Player player = Minecraft.getInstance().player;
            if (player == null || !ClientQuestFile.exists()) {
                return List.of();
            }
            ClientQuestFile file = ClientQuestFile.INSTANCE;
            TeamData team = file.selfTeamData;
            if (team == null) {
                return List.of();
            }
            LongSet pinned = team.getPinnedQuestIds(player);
            if (pinned.isEmpty()) {
                return List.of();
            }
            // Insertion order is kept: the sweep's quests come first, then explicit pins. A quest
            // matched both ways appears once.
            Set<Quest> quests = new LinkedHashSet<>();
            // id 1 pins every open quest: unfinished, visible and startable
            if (pinned.contains(1L)) {
                file.forAllQuests(q -> {
                    if (!team.isCompleted(q) && q.isVisible(team) && team.canStartTasks(q)) {
                        quests.add(q);
                    }
                });
            }
            // Id 1 is the pin-all marker, handled above, not a quest id.
            pinned.forEach(id -> {
                if (id == 1L) {
                    return;
                }
                // Pinned ids with no quest in the file are dropped.
                Quest q = file.getQuest(id);
                if (q != null) {
                    quests.add(q);
                }
            });
            List<PinnedLines.Quest> out = new ArrayList<>();
            for (Quest q : quests) {
                List<Task> tasks = q.getTasksAsList();
                int done = 0;
                for (Task t : tasks) {
                    if (team.isCompleted(t)) {
                        done++;
                    }
                }
                // Progress text is only filled for a single-task quest. A quest with 3 tasks, 2
                // complete, reports only 3 and 2.
                String progress = "";
                String max = "";
                if (tasks.size() == 1) {
                    Task t = tasks.getFirst();
                    progress = t.formatProgress(team, team.getProgress(t));
                    max = t.formatMaxProgress();
                }
                out.add(new PinnedLines.Quest(
                        q.getTitle().getString(), team.isCompleted(q), tasks.size(), done, progress, max));
            }
            return out;
        }
    }
}
