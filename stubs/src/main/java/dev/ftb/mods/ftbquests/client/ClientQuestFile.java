// Stand-in for FTB Quests' ClientQuestFile: the quest file the client got from the server.
package dev.ftb.mods.ftbquests.client;

import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nullable;

/** The client's quests and its own team's data; none until one is set. */
public class ClientQuestFile {
    /** The current file, or null. */
    @Nullable
    public static ClientQuestFile INSTANCE;

    public TeamData selfTeamData = new TeamData();
    private final Map<Long, Quest> quests = new LinkedHashMap<>();

    public static boolean exists() {
        return INSTANCE != null;
    }

    /** Opens the quest book; null when there is no file. */
    @Nullable
    public static QuestScreen openGui() {
        if (INSTANCE == null) return null;
        QuestScreen screen = new QuestScreen(INSTANCE);
        screen.openGui();
        return screen;
    }

    public void addQuest(Quest quest) {
        quests.put(quest.id, quest);
    }

    public void forAllQuests(Consumer<Quest> action) {
        quests.values().forEach(action);
    }

    @Nullable
    public Quest getQuest(long id) {
        return quests.get(id);
    }
}
