// Stand-in for NeoForge's ScreenEvent: screen opening and layout events.
package net.neoforged.neoforge.client.event;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

import org.jetbrains.annotations.Nullable;

/** Posted on the game bus about a screen. */
public abstract class ScreenEvent extends Event {
    @Nullable
    private final Screen screen;

    protected ScreenEvent(@Nullable Screen screen) {
        this.screen = screen;
    }

    /** The screen. */
    public Screen getScreen() {
        return screen;
    }

    /** A screen is about to open; cancel to keep the current one, or swap the new one. */
    public static class Opening extends ScreenEvent implements ICancellableEvent {
        @Nullable
        private final Screen currentScreen;
        private Screen newScreen;

        /** An event for opening a screen over the current one (or none). */
        public Opening(@Nullable Screen currentScreen, Screen newScreen) {
            super(newScreen);
            this.currentScreen = currentScreen;
            this.newScreen = newScreen;
        }

        /** The screen open now, or null. */
        @Nullable
        public Screen getCurrentScreen() {
            return currentScreen;
        }

        /** The screen about to open. */
        public Screen getNewScreen() {
            return newScreen;
        }

        /** Opens another screen instead. */
        public void setNewScreen(Screen newScreen) {
            this.newScreen = newScreen;
        }
    }

    /** A screen lays out its widgets. */
    public abstract static class Init extends ScreenEvent {
        private final List<GuiEventListener> listenerList;
        private final Consumer<GuiEventListener> add;
        private final Consumer<GuiEventListener> remove;

        protected Init(Screen screen, List<GuiEventListener> listenerList, Consumer<GuiEventListener> add,
                Consumer<GuiEventListener> remove) {
            super(screen);
            this.listenerList = listenerList;
            this.add = add;
            this.remove = remove;
        }

        /** The screen's widgets (a view; change them with add and remove). */
        public List<GuiEventListener> getListenersList() {
            return List.copyOf(listenerList);
        }

        /** Adds a widget to the screen. */
        public void addListener(GuiEventListener listener) {
            add.accept(listener);
        }

        /** Removes a widget from the screen. */
        public void removeListener(GuiEventListener listener) {
            remove.accept(listener);
        }

        /** Before the screen's own layout; cancel to skip it. */
        public static class Pre extends Init implements ICancellableEvent {
            /** An event before a screen's layout. */
            public Pre(Screen screen, List<GuiEventListener> listenerList, Consumer<GuiEventListener> add,
                    Consumer<GuiEventListener> remove) {
                super(screen, listenerList, add, remove);
            }
        }

        /** After the screen's own layout. */
        public static class Post extends Init {
            /** An event after a screen's layout. */
            public Post(Screen screen, List<GuiEventListener> listenerList, Consumer<GuiEventListener> add,
                    Consumer<GuiEventListener> remove) {
                super(screen, listenerList, add, remove);
            }
        }
    }
}
