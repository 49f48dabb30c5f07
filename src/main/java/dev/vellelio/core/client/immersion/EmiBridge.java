/*
 * Resolves EMI's static enabled switch at most once, caches the Field, and lets callers read or
 * write it; reload calls are looked up by method name on each use. Every entry point first checks
 * that EMI is loaded, and all reflective failures end in false or no action.
 */
package dev.vellelio.core.client.immersion;

import dev.vellelio.core.VellelioCore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.neoforged.fml.ModList;

/**
 * Reflective access to EMI: the {@code dev.emi.emi.config.EmiConfig.enabled}
 * switch and the {@code dev.emi.emi.runtime.EmiReloadManager} reload calls.
 * Without EMI, or when the field is not a static boolean, everything here
 * does nothing.
 */
final class EmiBridge {

    private static Field enabled;
    /**
     * Set before the lookup so a failed or skipped lookup is never retried; enabled then stays
     * null for the session.
     */
    private static boolean resolved;

    private EmiBridge() {
    }

    private static Field field() {
        if (!resolved) {
            resolved = true;
            if (ModList.get().isLoaded("emi")) {
                try {
                    Field f = Class.forName("dev.emi.emi.config.EmiConfig").getField("enabled");
                    // getBoolean(null) and setBoolean(null, ...) below only work on a static
                    // boolean field, which this check guarantees.
                    if (Modifier.isStatic(f.getModifiers()) && f.getType() == boolean.class) {
                        enabled = f;
                    } else {
                        VellelioCore.LOGGER.warn(
                                "EMI gating off: EmiConfig.enabled is not a static boolean");
                    }
                } catch (ReflectiveOperationException | LinkageError e) {
                    VellelioCore.LOGGER.warn(
                            "EMI gating off: cannot find EmiConfig.enabled ({})", e.toString());
                }
            }
        }
        return enabled;
    }

    static boolean available() {
        return field() != null;
    }

    static boolean isEnabled() {
        try {
            Field f = field();
            // An unresolved field reads as disabled.
            return f != null && f.getBoolean(null);
        } catch (IllegalAccessException e) {
            return false;
        }
    }

    /** Calls {@code EmiReloadManager.reloadTags()}; true if the call went through. */
    static boolean reloadTags() {
        return callReloadManager("reloadTags");
    }

    /** Calls {@code EmiReloadManager.reload()}; true if the call went through. */
    static boolean reload() {
        return callReloadManager("reload");
    }

    private static boolean callReloadManager(String method) {
        // With EMI absent this returns false quietly, without a warning.
        if (!ModList.get().isLoaded("emi")) return false;
        try {
            // An exception thrown inside the EMI method arrives wrapped in
            // InvocationTargetException, which the catch below also handles.
            Class.forName("dev.emi.emi.runtime.EmiReloadManager").getMethod(method).invoke(null);
            return true;
        } catch (ReflectiveOperationException | LinkageError e) {
            VellelioCore.LOGGER.warn(
                    "EMI: cannot call EmiReloadManager.{} ({})", method, e.toString());
            return false;
        }
    }

    static void setEnabled(boolean value) {
        try {
            Field f = field();
            // Does nothing when the field was never resolved.
            if (f != null) f.setBoolean(null, value);
        } catch (IllegalAccessException e) {
            VellelioCore.LOGGER.warn("EMI gating: cannot set EmiConfig.enabled ({})", e.toString());
        }
    }
}
