// Stand-in for FTB Quests' TeamData: a team's progress and each member's pinned quests.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbquests.quest.task.Task;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

/** Progress per task id; pinned quest ids per player. */
public class TeamData {
    private final Long2LongOpenHashMap progress = new Long2LongOpenHashMap();
    private final Map<UUID, LongSet> pinned = new HashMap<>();

    public long getProgress(Task task) {
        return progress.get(task.id);
    }

    public void setProgress(Task task, long value) {
        progress.put(task.id, Math.max(0, Math.min(task.getMaxProgress(), value)));
    }

    /** A task at its maximum, or a quest whose tasks all are. */
    public boolean isCompleted(QuestObject object) {
        if (object instanceof Task t) return getProgress(t) >= t.getMaxProgress();
        if (object instanceof Quest q) return q.getTasksAsList().stream().allMatch(this::isCompleted);
        // Chapters and other objects give false here; FTB Quests tracks their completion too.
        return false;
    }

    /** True when the quest's dependencies are done; the stand-in's quests have none. */
    public boolean canStartTasks(Quest quest) {
        return true;
    }

    /** The quest ids the player pinned (1 = every open quest). */
    public LongSet getPinnedQuestIds(Player player) {
        return pinned.computeIfAbsent(player.getUUID(), u -> new LongOpenHashSet());
    }

    public void setQuestPinned(Player player, long id, boolean pin) {
        if (pin) {
            getPinnedQuestIds(player).add(id);
        } else {
            getPinnedQuestIds(player).remove(id);
        }
    }
}
