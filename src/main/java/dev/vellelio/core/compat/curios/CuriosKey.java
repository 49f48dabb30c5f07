package dev.vellelio.core.compat.curios;

import dev.vellelio.core.VellelioCore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.minecraft.client.KeyMapping;
import net.neoforged.fml.ModList;

/**
 * Soft reach into Curios: no compile-time dependency, the key registry class is
 * resolved by name only when the mod is loaded.
 *
 * {@code KeyRegistry.openCurios} must be a public static {@code KeyMapping};
 * otherwise the gate stays off and {@link #drain()} always reports zero.
 */
public final class CuriosKey {
    private CuriosKey() {
    }

    private static Field field;
    private static boolean resolved;

    private static Field field() {
        if (!resolved) {
            // The flag is set before the lookup, so a missing mod or a failed lookup is tried only
            // once; field then stays null and every drain returns zero.
            resolved = true;
            if (ModList.get().isLoaded("curios")) {
                try {
                    // getField finds only public fields, so a non-public openCurios ends up in the
                    // catch and the gate stays off.
                    Field f = Class.forName("top.theillusivec4.curios.client.KeyRegistry").getField("openCurios");
                    if (Modifier.isStatic(f.getModifiers()) && KeyMapping.class.isAssignableFrom(f.getType())) {
                        field = f;
                    } else {
                        VellelioCore.LOGGER.warn("Curios key gate off: KeyRegistry.openCurios is not a static KeyMapping");
                    }
                } catch (ReflectiveOperationException | LinkageError e) {
                    VellelioCore.LOGGER.warn("Curios key gate off: cannot find KeyRegistry.openCurios ({})", e.toString());
                }
            }
        }
        return field;
    }

    /**
     * Drains Curios' open-inventory key presses.
     *
     * @return how many times the key was pressed since the last drain, or zero
     *         when the key is not available.
     */
    public static int drain() {
        Field f = field();
        if (f == null) {
            return 0;
        }
        try {
            // The static field is read with a null receiver; a null or non-KeyMapping value counts
            // as no key.
            if (!(f.get(null) instanceof KeyMapping key)) {
                return 0;
            }
            int n = 0;
            // Each consumeClick call takes one queued press. Looping until false empties the
            // queue, so the next drain counts only new presses.
            while (key.consumeClick()) {
                n++;
            }
            return n;
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }
}
