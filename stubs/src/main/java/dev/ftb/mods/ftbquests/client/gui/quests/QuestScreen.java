// Stand-in for FTB Quests' QuestScreen: the quest book screen.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;

/** The quest book: chapter list, quest map and the quest view. */
public class QuestScreen extends BaseScreen {
    public final ClientQuestFile file;
    public final ChapterPanel chapterPanel;
    public final QuestPanel questPanel;
    public final ViewQuestPanel viewQuestPanel;

    public QuestScreen(ClientQuestFile file) {
        this.file = file;
        this.chapterPanel = new ChapterPanel(this);
        this.questPanel = new QuestPanel(this);
        this.viewQuestPanel = new ViewQuestPanel(this);
    }

    /** Fills the book to the window. */
    @Override
    public boolean onInit() {
        setSize(getWindow().getGuiScaledWidth(), getWindow().getGuiScaledHeight());
        return true;
    }

    @Override
    public void addWidgets() {
        add(chapterPanel);
        add(questPanel);
        add(viewQuestPanel);
    }

    /** True while a quest is open in the view panel. */
    public boolean isViewingQuest() {
        return viewQuestPanel.getViewedQuest() != null;
    }
}
