/*
 * Forces two static boolean flags on Apothic Attributes' AttributesGui to false each time
 * keepClosed is called. The first call resolves the fields, and the flag is set before any check,
 * so a missing mod or a failed lookup is never retried. In those cases the fields stay null and
 * keepClosed does nothing.
 */
package dev.vellelio.core.compat.apothic;

import dev.vellelio.core.VellelioCore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.neoforged.fml.ModList;

/**
 * Clears the static flags of Apothic Attributes' {@code AttributesGui} so its attributes
 * panel stays closed.
 */
public final class AttributesPanel {

    /**
     * The GUI class is loaded by name only after the mod is confirmed as loaded.
     */
    private static final String GUI = "dev.shadowsoffire.apothic_attributes.client.AttributesGui";

    private static Field wasOpen;
    private static Field swappedFromCurios;
    private static boolean resolved;

    private AttributesPanel() {}

    private static void resolve() {
        if (resolved) {
            return;
        }
        // Set first so that even a failing resolution counts as done.
        resolved = true;
        if (!ModList.get().isLoaded("apothic_attributes")) {
            return;
        }
        try {
            Class<?> gui = Class.forName(GUI);
            wasOpen = staticBoolean(gui, "wasOpen");
            // If this second lookup throws, wasOpen stays resolved and only that flag is reset.
            swappedFromCurios = staticBoolean(gui, "swappedFromCurios");
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            // Reflection resolution can fail with more than the checked exceptions.
            VellelioCore.LOGGER.warn("Apothic Attributes panel reset off: {}", e.toString());
        }
    }

    private static Field staticBoolean(Class<?> owner, String name) throws ReflectiveOperationException {
        Field f = owner.getDeclaredField(name);
        // Only a static boolean can be written with setBoolean(null, ...).
        if (!Modifier.isStatic(f.getModifiers()) || f.getType() != boolean.class) {
            throw new NoSuchFieldException(name + " is not a static boolean");
        }
        // If this throws an unchecked access exception, resolve's RuntimeException clause catches
        // it.
        f.setAccessible(true);
        return f;
    }

    public static void keepClosed() {
        resolve();
        try {
            if (wasOpen != null) {
                wasOpen.setBoolean(null, false);
            }
            if (swappedFromCurios != null) {
                swappedFromCurios.setBoolean(null, false);
            }
        } catch (ReflectiveOperationException e) {
            // Logged at debug level because this path can repeat on every call.
            VellelioCore.LOGGER.debug("Apothic Attributes panel reset failed: {}", e.toString());
        }
    }
}
