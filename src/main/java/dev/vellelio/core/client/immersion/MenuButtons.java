package dev.vellelio.core.client.immersion;

import dev.vellelio.core.config.ClientConfig;
import dev.vellelio.core.immersion.MenuWidgetFilter;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Hides buttons of the pause and title menus.
 *
 * <p>Both menus lose the mods and advancements buttons; the title menu also loses language and accessibility. On the
 * pause menu statistics takes over the advancements slot and the rows below the hidden mods button move up.
 *
 * <p>Buttons are found by <em>translation key</em>, never by coordinates, since other mods add buttons to these
 * screens too.
 */
final class MenuButtons {

    static final String MODS = "fml.menu.mods";
    static final String ADVANCEMENTS = "gui.advancements";
    static final String STATS = "gui.stats";
    static final String LANGUAGE = "options.language";
    static final String ACCESSIBILITY = "options.accessibility";

    /** Height of one button row on the pause menu. */
    private static final int PAUSE_ROW = 24;

    private MenuButtons() {}

    static void apply(ScreenEvent.Init.Post event) {
        boolean pause = event.getScreen() instanceof PauseScreen;
        if (!pause && !(event.getScreen() instanceof TitleScreen)) return;
        // A snapshot, so find and the row shift below all walk the same widgets.
        List<GuiEventListener> widgets = List.copyOf(event.getListenersList());
        AbstractWidget mods = find(widgets, MODS);
        AbstractWidget advancements = find(widgets, ADVANCEMENTS);

        // hide ignores null, so a menu without one of these buttons is left as it is.
        hide(mods);
        hide(advancements);
        if (!pause) {
            hide(find(widgets, LANGUAGE));
            hide(find(widgets, ACCESSIBILITY));
            return;
        }

        // Pause menu: the options grid closes the gap the hidden buttons leave and statistics takes the advancements
        // slot.
        if (advancements != null) {
            AbstractWidget stats = find(widgets, STATS);
            // Only within the same row: a statistics button placed elsewhere keeps its place and width.
            if (stats != null && stats.getY() == advancements.getY()) {
                // E.g. advancements at x 108, statistics at x 210 with width 98: right is 308, so
                // statistics becomes x 108, width 200.
                int right = stats.getX() + stats.getWidth();
                stats.setX(advancements.getX());
                stats.setWidth(right - advancements.getX());
            }
        }
        if (mods != null) {
            for (GuiEventListener l : widgets) {
                // Every widget below the mods button moves, including hidden ones and those other
                // mods added; the mods button itself stays.
                if (l instanceof AbstractWidget w && w != mods && w.getY() > mods.getY()) {
                    // E.g. a button at y 120 moves to y 96.
                    w.setY(w.getY() - PAUSE_ROW);
                }
            }
        }
    }

    /**
     * Hides every widget of the pause or title menu that the config's list names by translation key or widget class.
     */
    static void hideListed(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        if (!(screen instanceof PauseScreen) && !(screen instanceof TitleScreen)) return;
        List<? extends String> entries = ClientConfig.get(ClientConfig.HIDDEN_MENU_WIDGETS, MenuWidgetFilter.DEFAULT_HIDDEN);
        // An empty list in the config hides nothing.
        if (entries.isEmpty()) return;
        for (GuiEventListener l : event.getListenersList()) {
            if (l instanceof AbstractWidget w) {
                // A label that is not translatable gives a null key, so only its class name can
                // match.
                String key = w.getMessage().getContents() instanceof TranslatableContents tc ? tc.getKey() : null;
                if (MenuWidgetFilter.hidden(entries, w.getClass().getName(), key)) hide(w);
            }
        }
    }

    /**
     * The first match wins; null when no widget carries the key.
     */
    private static AbstractWidget find(List<GuiEventListener> widgets, String key) {
        for (GuiEventListener l : widgets) {
            if (l instanceof AbstractWidget w && w.getMessage().getContents() instanceof TranslatableContents tc
                    && tc.getKey().equals(key)) {
                return w;
            }
        }
        return null;
    }

    private static void hide(AbstractWidget w) {
        if (w == null) return;
        w.visible = false;
        // Also inactive, so the hidden button takes no input.
        w.active = false;
    }
}
