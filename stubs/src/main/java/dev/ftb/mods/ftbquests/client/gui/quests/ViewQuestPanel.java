// Stand-in for FTB Quests' ViewQuestPanel: the open quest's page.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.ui.BlankPanel;
import dev.ftb.mods.ftblibrary.ui.ModalPanel;
import dev.ftb.mods.ftblibrary.ui.TextField;
import dev.ftb.mods.ftbquests.quest.Quest;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

/** The quest view: title, then the description text in a panel. */
public class ViewQuestPanel extends ModalPanel {
    @Nullable
    private Quest quest;
    private final BlankPanel panelText = new BlankPanel(this);

    public ViewQuestPanel(QuestScreen screen) {
        super(screen);
    }

    @Nullable
    public Quest getViewedQuest() {
        return quest;
    }

    public void setViewedQuest(@Nullable Quest quest) {
        this.quest = quest;
        refreshWidgets();
    }

    @Override
    public void addWidgets() {
        panelText.getWidgets().clear();
        if (quest == null) return;
        add(panelText);
        addDescriptionText(false, quest.getTitle());
    }

    /** The title line, a gap, then the text. */
    protected void addDescriptionText(boolean canEdit, Component subtitle) {
        panelText.add(new TextField(panelText).setText(subtitle));
    }
}
