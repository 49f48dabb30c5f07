/*
 * Looks up JourneyMap's client API by reflection and keeps the instance and its two minimap
 * methods in static fields, so the minimap can be read and switched without a compile-time
 * dependency. minimapEnabled and setMinimap both go through resolve(), whose first call does the
 * lookup and whose later calls only test the cached api. Failures give null or false instead of an
 * exception. markSplashViewed reaches JourneyMap's core properties afresh on each call and lets
 * MapGate decide whether to write the current version. drainKeys caches the key mappings MapGate
 * accepts and empties their queued clicks.
 */
package dev.vellelio.core.compat.journeymap;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.immersion.MapGate;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.fml.ModList;

/**
 * Reflection to JourneyMap's ClientAPI, so core loads without JourneyMap
 * installed. When the API cannot be found, the map features stay quietly off.
 */
public final class JourneyMapBridge {

    private static final String CLIENT_API = "journeymap.api.client.impl.ClientAPI";

    private static boolean resolved;
    private static Object api;
    private static Method toggle;
    private static Method enabled;
    private static List<KeyMapping> keys;

    private JourneyMapBridge() {
    }

    public static boolean loaded() {
        return ModList.get().isLoaded("journeymap");
    }

    private static boolean resolve() {
        if (!resolved) {
            // The flag is set before the lookup, so a failed lookup is not retried: api stays null
            // and every later call reports the API as unavailable.
            resolved = true;
            if (loaded()) {
                try {
                    Class<?> c = Class.forName(CLIENT_API);
                    Object instance = c.getField("INSTANCE").get(null);
                    Method t = c.getMethod("toggleMinimap", boolean.class);
                    Method e = c.getMethod("minimapEnabled");
                    // The three fields are stored together only when this check passes, so a
                    // non-null api also means toggle and enabled are set.
                    if (e.getReturnType() != boolean.class) {
                        VellelioCore.LOGGER.warn("JourneyMap minimap gate off: ClientAPI.minimapEnabled() is not boolean");
                    } else {
                        api = instance;
                        toggle = t;
                        enabled = e;
                    }
                } catch (ReflectiveOperationException | LinkageError e) {
                    // LinkageError is caught too, so classes that are present but fail to link
                    // also just leave the gate off.
                    VellelioCore.LOGGER.warn("JourneyMap minimap gate off: cannot find {} ({})", CLIENT_API, e.toString());
                }
            }
        }
        return api != null;
    }

    /** Current minimap state, or null when JourneyMap's API is unavailable. */
    public static Boolean minimapEnabled() {
        if (!resolve()) return null;
        try {
            // resolve() required a boolean return type, so invoke hands back a boxed Boolean; an
            // exception from the call gives null, like a missing API.
            return (Boolean) enabled.invoke(api);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    public static boolean setMinimap(boolean on) {
        if (!resolve()) return false;
        try {
            toggle.invoke(api, on);
            // True only means the call did not throw, not that the minimap state was confirmed.
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }

    /**
     * Stamps the splash-seen marker with the current version, quietly, when
     * the splash is still pending.
     */
    public static boolean markSplashViewed() {
        if (!loaded()) return false;
        try {
            String version = String.valueOf(Class.forName("journeymap.common.Journeymap")
                    .getField("JM_VERSION").get(null));
            Class<?> client = Class.forName("journeymap.client.JourneymapClient");
            Object core = client.getMethod("getCoreProperties").invoke(
                    client.getMethod("getInstance").invoke(null));
            Object field = core.getClass().getField("splashViewed").get(core);
            Object viewed = field.getClass().getMethod("get").invoke(field);
            // A null stored value reaches MapGate as null; when MapGate says the splash is no
            // longer pending, nothing is written and the result is false.
            if (!MapGate.splashPending(viewed == null ? null : viewed.toString(), version)) return false;
            field.getClass().getMethod("set", String.class).invoke(field, version);
            // set alone changes the value in memory; save is called after it to persist the
            // version.
            field.getClass().getMethod("save").invoke(field);
            return true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            VellelioCore.LOGGER.warn("JourneyMap splash not marked as viewed ({})", e.toString());
            return false;
        }
    }

    /** Consumes pending clicks of JourneyMap's own bindings; returns how many there were. */
    public static int drainKeys() {
        if (!loaded()) return 0;
        // The matching mappings are collected once and kept, so mappings added to the options
        // later are not seen.
        if (keys == null) {
            List<KeyMapping> found = new ArrayList<>();
            for (KeyMapping k : Minecraft.getInstance().options.keyMappings) {
                if (MapGate.isMapKey(k.getName())) found.add(k);
            }
            keys = List.copyOf(found);
        }
        // Counts every queued click over all map keys; e.g. two presses of one key and one of
        // another return 3, and each queue is left empty.
        int n = 0;
        for (KeyMapping k : keys) {
            while (k.consumeClick()) n++;
        }
        return n;
    }
}
