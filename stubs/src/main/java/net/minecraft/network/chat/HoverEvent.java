// Stand-in for Minecraft's HoverEvent: what hovering a chat component shows.
package net.minecraft.network.chat;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;

/** A hover action and its value. */
public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public Action<?> getAction() {
        return action;
    }

    /** The value when the event is of that action, else null. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getValue(Action<T> action) {
        return this.action == action ? (T) value : null;
    }

    /** The kinds of hover, typed by their value. */
    public static final class Action<T> {
        public static final Action<Component> SHOW_TEXT = new Action<>("show_text");
        public static final Action<ItemStackInfo> SHOW_ITEM = new Action<>("show_item");

        private final String name;

        private Action(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return "<action " + name + ">";
        }
    }

    /** The item a SHOW_ITEM hover shows. */
    public static class ItemStackInfo {
        private final ItemStack stack;

        public ItemStackInfo(ItemStack stack) {
            this.stack = stack.copy();
        }

        public ItemStack getItemStack() {
            return stack.copy();
        }
    }
}
