// Stand-in for FTB Quests' Task: a goal of a quest with a progress up to a maximum.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObject;
import dev.ftb.mods.ftbquests.quest.TeamData;

import net.minecraft.network.chat.Component;

/** A task; done at its maximum progress. */
public class Task extends QuestObject {
    private final Quest quest;
    private final long maxProgress;

    public Task(long id, Quest quest, Component title, long maxProgress) {
        super(id, title);
        this.quest = quest;
        this.maxProgress = maxProgress;
    }

    public Quest getQuest() {
        return quest;
    }

    public long getMaxProgress() {
        return maxProgress;
    }

    public String formatProgress(TeamData teamData, long progress) {
        return Long.toString(progress);
    }

    public String formatMaxProgress() {
        return Long.toString(maxProgress);
    }
}
