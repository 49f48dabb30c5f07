// Stand-in for FTB Quests' QuestObject: anything with an id and a title.
package dev.ftb.mods.ftbquests.quest;

import net.minecraft.network.chat.Component;

/** A quest-file object. */
public abstract class QuestObject {
    public final long id;
    protected Component title;

    protected QuestObject(long id, Component title) {
        this.id = id;
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }
}
