// Stand-in for Mojang's InputConstants: keyboard and mouse key ids.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

/** Input key ids and their types. */
public final class InputConstants {
    /** The key of an unbound mapping. */
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private InputConstants() {
    }

    /** The kind of input a key id belongs to. */
    public enum Type {
        KEYSYM("key.keyboard"),
        SCANCODE("scancode"),
        MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        /** The interned key of this type with that value. */
        public synchronized Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    /** One key: its type and GLFW value. */
    public static final class Key {
        private final Type type;
        private final int value;

        Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        /** The type. */
        public Type getType() {
            return type;
        }

        /** The GLFW value. */
        public int getValue() {
            return value;
        }

        /** The translation key of the key's name, e.g. key.keyboard.h. */
        public String getName() {
            if (value == -1) {
                return "key.keyboard.unknown";
            }
            if (type == Type.KEYSYM && value >= 33 && value <= 96) {
                return type.prefix + "." + Character.toLowerCase((char) value);
            }
            return type.prefix + "." + value;
        }

        /** The name shown to the player: the letter itself for printable keys. */
        public Component getDisplayName() {
            if (type == Type.KEYSYM && value >= 33 && value <= 96) {
                return Component.literal(String.valueOf((char) value));
            }
            return Component.translatable(getName());
        }

        @Override
        public String toString() {
            return getName();
        }
    }
}
