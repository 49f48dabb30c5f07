// Stand-in for FTB Quests' Quest: a quest and its tasks.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbquests.quest.task.Task;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** A quest; visible to every team (no hidden quests in the stand-in). */
public class Quest extends QuestObject {
    private final List<Task> tasks = new ArrayList<>();

    public Quest(long id, Component title) {
        super(id, title);
    }

    /** Adds a task. */
    public Task addTask(long id, Component title, long maxProgress) {
        Task t = new Task(id, this, title, maxProgress);
        tasks.add(t);
        return t;
    }

    public List<Task> getTasksAsList() {
        return tasks;
    }

    public boolean isVisible(TeamData data) {
        return true;
    }
}
