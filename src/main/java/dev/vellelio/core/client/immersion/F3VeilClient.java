/*
 * Hides F3 debug information while the map gate reported by MapGateClient is closed. The left and
 * right text columns are replaced in place with F3Veil's veiled lists. Debug panel module lines
 * are flattened to plain strings, passed through F3Veil.veil, and rebuilt as components. Each
 * rebuilt line is split at ": ???" into a name part and a "???" value. The two parts are coloured
 * from the module's public nameColor and valueColor fields, which are read by reflection and
 * cached per class.
 */
package dev.vellelio.core.client.immersion;

import dev.vellelio.core.immersion.F3Veil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;

/**
 * Veils the F3 debug text and debug panel modules until the map gate is open.
 */
@EventBusSubscriber(modid = "vellelio", value = Dist.CLIENT)
public final class F3VeilClient {
    /**
     * Keyed "className#field", for example "SomeModule#nameColor". An empty Optional records a
     * field that getField could not find, so the lookup is not repeated for that class.
     */
    private static final Map<String, Optional<Field>> FIELDS = new ConcurrentHashMap<>();

    private F3VeilClient() {}

    public static boolean open() {
        return MapGateClient.open();
    }

    /**
     * LOWEST priority runs after listeners at higher priorities, so lines they add to the lists
     * are veiled too.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void debugText(CustomizeGuiOverlayEvent.DebugText event) {
        if (open()) return;
        // The veiled list is computed from the live contents before replace clears them. The
        // event's own lists are mutated rather than reassigned.
        replace(event.getLeft(), F3Veil.veilLeft(event.getLeft()));
        replace(event.getRight(), F3Veil.veilRight(event.getRight()));
    }

    private static void replace(List<String> target, List<String> lines) {
        target.clear();
        target.addAll(lines);
    }

    /**
     * Veils the lines of a debug panel module. Empty input, kept modules and an open gate
     * pass the lines through untouched.
     */
    public static List<Component> veilModule(final Object module, final List<Component> lines) {
        // module is only dereferenced when lines is non-empty, so a null module is tolerated only
        // for empty or null input.
        if (lines == null || lines.isEmpty()
                || F3Veil.keepsModule(module.getClass().getSimpleName()) || open())
            return lines;

        // Colours are read from the module so the veiled lines keep its look
        TextColor nameColor = color(module, "nameColor");
        // Either colour is null when the field is missing, not public, or not a TextColor.
        TextColor valueColor = color(module, "valueColor");

        final List<String> plain = new ArrayList<>(lines.size());
        // getString drops all styling, so the look is rebuilt below from the module's colours.
        for (final Component c : lines) plain.add(c.getString());

        final List<Component> out = new ArrayList<>(plain.size());
        for (final String line : F3Veil.veil(plain)) {
            if (line.isEmpty()) {
                out.add(Component.empty());
                continue;
            }

            // lastIndexOf splits at the final marker. "Biome: ???" gives colon 5, name "Biome: "
            // and value "???". A line with no marker, or one starting with it (colon 0), becomes a
            // lone "???".
            final int colon = line.lastIndexOf(": ???");
            final MutableComponent value = Component.literal("???")
                    .withStyle(s -> s.withColor(valueColor));
            out.add(colon > 0
                    ? Component.literal(line.substring(0, colon + 2))
                            .withStyle(s -> s.withColor(nameColor))
                            .append(value)
                    : value);
        }
        return out;
    }

    private static TextColor color(final Object module, final String field) {
        // getField finds only public fields, including inherited ones. A lookup failure is cached
        // as empty rather than rethrown.
        final Field f = FIELDS.computeIfAbsent(
                module.getClass().getName() + "#" + field,
                k -> {
                    try {
                        return Optional.of(module.getClass().getField(field));
                    } catch (final ReflectiveOperationException | RuntimeException e) {
                        return Optional.empty();
                    }
                })
                .orElse(null);
        try {
            // A failed read or a value of another type yields null instead of an exception.
            return f != null && f.get(module) instanceof TextColor c ? c : null;
        } catch (final ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
