// Stand-in for Minecraft's KeyMapping (with NeoForge's conflict-context constructor): a named key binding whose
// pressed state and click count are real and can be driven by the host or tests.
package net.minecraft.client;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;

/** A key binding: name, category, bound key, pressed state and pending clicks. */
public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new ConcurrentHashMap<>();

    private final String name;
    private final String category;
    private final IKeyConflictContext keyConflictContext;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    /** A binding with a conflict context, bound by default to a key of a type. */
    public KeyMapping(String name, IKeyConflictContext keyConflictContext, InputConstants.Type type, int keyCode,
            String category) {
        this.name = name;
        this.category = category;
        this.keyConflictContext = keyConflictContext;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        ALL.put(name, this);
    }

    /** Presses a key once: every binding on it gets a click. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping k : bound(key)) {
            k.clickCount++;
        }
    }

    /** Sets the held state of every binding on a key. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping k : bound(key)) {
            k.setDown(down);
        }
    }

    private static List<KeyMapping> bound(InputConstants.Key key) {
        return ALL.values().stream().filter(k -> k.key == key).toList();
    }

    /** The translation key of the binding's name. */
    public String getName() {
        return name;
    }

    /** The key the binding is bound to. */
    public InputConstants.Key getKey() {
        return key;
    }

    /** Whether the binding is held. */
    public boolean isDown() {
        return isDown;
    }

    /** Sets whether the binding is held. */
    public void setDown(boolean down) {
        this.isDown = down;
    }

    /** Takes one pending click; false when none is left. */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** Whether the binding has no key. */
    public boolean isUnbound() {
        return key == InputConstants.UNKNOWN;
    }

    /** The bound key's name as shown to the player. */
    public Component getTranslatedKeyMessage() {
        return key.getDisplayName();
    }
}
