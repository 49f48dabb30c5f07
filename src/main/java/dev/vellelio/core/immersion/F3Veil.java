package dev.vellelio.core.immersion;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The pure policy the F3 veils apply: line masking, the BetterF3 keep-list
 * and the debug-key vetoes. It has no game dependencies.
 *
 * <p>The keep-list holds class <b>simple names</b> rather than registry ids.
 */
public final class F3Veil {

    /** The masked-line stand-in. */
    public static final String VEIL = "???";

    /** BetterF3 modules kept visible under the veil, by simple class name. */
    public static final Set<String> KEPT_BETTERF3_MODULES = Set.of(
            "MinecraftModule",
            "FpsModule",
            "SystemModule",
            "GraphicsModule",
            "ServerModule",
            "HelpModule",
            "MiscRightModule",
            "EmptyModule");

    /**
     * Section-sign format code for underline. veilRight treats a line starting with it as a
     * heading.
     */
    private static final String UNDERLINE = "\u00a7n";

    /**
     * Matches a quoted server name, then " server", and ends with the tx and rx figures.
     */
    private static final Pattern REMOTE_SERVER =
            Pattern.compile("^\".*\" server.*, \\S+ tx, \\S+ rx$");

    /** GLFW codes of the debug copy shortcuts. */
    public static final int KEY_COPY_LOCATION = 67; // C
    public static final int KEY_COPY_TARGET = 73;   // I

    private F3Veil() {
    }

    /**
     * The veto result for a debug key: {@code FALSE} for the copy-location
     * key, {@code TRUE} for the copy-target key, and null for any other key,
     * where the caller falls through to vanilla.
     */
    public static Boolean vetoedDebugKey(int key) {
        return switch (key) {
            case KEY_COPY_TARGET -> Boolean.TRUE;
            case KEY_COPY_LOCATION -> Boolean.FALSE;
            default -> null;
        };
    }

    /** Whether a BetterF3 module stays visible under the veil. */
    public static boolean keepsModule(String simpleClassName) {
        return KEPT_BETTERF3_MODULES.contains(simpleClassName);
    }

    /**
     * Masks a debug line, keeping its key when the line has one
     * ("CPU: x" -> "CPU: ???") and showing only the veil otherwise. A key is
     * a prefix with no colon of its own.
     */
    public static String veilLine(String line) {
        if (line == null || line.isEmpty()) {
            return line;
        }
        int colon = line.indexOf(": ");
        // The line must not start with ": ", and the prefix must hold no colon of its own. "Block:
        // minecraft:stone" gives "Block: ???", while "a:b: c" becomes a bare veil.
        if (colon > 0 && line.lastIndexOf(':', colon - 1) < 0) {
            return line.substring(0, colon) + ": " + VEIL;
        }
        return VEIL;
    }

    /** Masks every line, dropping consecutive bare veils. */
    public static List<String> veil(List<String> lines) {
        // Because repeated bare veils collapse, the output can be shorter than the input.
        List<String> out = new ArrayList<>(lines.size());
        for (String line : lines) {
            add(out, veilLine(line));
        }
        return out;
    }

    /**
     * Masks the left-side lines except the kept ones (client version, fps,
     * server line, debug charts and help hints).
     */
    public static List<String> veilLeft(List<String> lines) {
        List<String> out = new ArrayList<>(lines.size());
        for (String line : lines) {
            add(out, keptLeft(line) ? line : veilLine(line));
        }
        return out;
    }

    /** Whether a left-side line survives the mask; empty lines do. */
    static boolean keptLeft(String line) {
        // Null and empty lines pass through unchanged.
        if (line == null || line.isEmpty()) {
            return true;
        }
        return line.startsWith("Minecraft ")
                || line.contains(" fps T: ")
                || line.startsWith("Integrated server @")
                || REMOTE_SERVER.matcher(line).matches()
                || line.startsWith("Debug charts: ")
                || line.startsWith("For help: ");
    }

    /**
     * Masks the right side from each underlined heading on, until the next
     * empty line; lines before a heading stay as they are.
     */
    public static List<String> veilRight(List<String> lines) {
        List<String> out = new ArrayList<>(lines.size());
        boolean inTarget = false;
        for (String line : lines) {
            // The reset check comes first, so a blank line ends a section and passes through
            // unmasked. The heading line itself is masked.
            if (line == null || line.isEmpty()) {
                inTarget = false;
            } else if (line.startsWith(UNDERLINE)) {
                inTarget = true;
            }
            add(out, inTarget ? veilLine(line) : line);
        }
        return out;
    }

    private static void add(List<String> out, String line) {
        // A bare veil directly after another bare veil is dropped.
        if (VEIL.equals(line) && !out.isEmpty() && VEIL.equals(out.get(out.size() - 1))) {
            return;
        }
        out.add(line);
    }
}
