// Stand-in for FTB Quests' QuestPanel: the quest map of a chapter.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.ui.Panel;

/** The quest map. */
public class QuestPanel extends Panel {
    public QuestPanel(QuestScreen screen) {
        super(screen);
    }

    @Override
    public void addWidgets() {
    }
}
