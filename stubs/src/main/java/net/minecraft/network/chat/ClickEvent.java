// Stand-in for Minecraft's ClickEvent: what clicking a chat component does.
package net.minecraft.network.chat;

/** A click action and its value (a command, a URL...). */
public class ClickEvent {
    /** The kinds of click. */
    public enum Action {
        OPEN_URL, OPEN_FILE, RUN_COMMAND, SUGGEST_COMMAND, CHANGE_PAGE, COPY_TO_CLIPBOARD
    }

    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    public Action getAction() {
        return action;
    }

    public String getValue() {
        return value;
    }
}
