package dev.vellelio.core.config;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

/**
 * Reads a value of {@code vellelio-server.toml} before NeoForge loads the server configs, for the
 * code that runs while mods are still being scanned.
 */
public final class EarlyServerConfig {
    private EarlyServerConfig() {
    }

    /** The dedicated server's world folder: {@code level-name} of server.properties, "world" by default. */
    public static Path dedicatedWorldDir() {
        Properties p = new Properties();
        Path props = Path.of("server.properties");
        if (Files.isRegularFile(props)) {
            try (InputStream in = Files.newInputStream(props)) {
                p.load(in);
            } catch (IOException e) {
                // Keep the default name.
            }
        }
        return Path.of(p.getProperty("level-name", "world"));
    }

    /** The boolean at {@code section.key} of the world's server config; empty when absent or unreadable. */
    public static Optional<Boolean> bool(Path worldDir, String dottedKey) {
        Path file = worldDir.resolve("serverconfig").resolve("vellelio-server.toml");
        int dot = dottedKey.lastIndexOf('.');
        String section = dottedKey.substring(0, Math.max(dot, 0));
        String key = dottedKey.substring(dot + 1);
        List<String> lines;
        try {
            lines = Files.readAllLines(file);
        } catch (IOException e) {
            return Optional.empty();
        }
        String current = "";
        for (String raw : lines) {
            String line = raw.strip();
            if (line.startsWith("[")) {
                current = line.replaceAll("[\\[\\]\"\\s]", "");
            } else if (current.equals(section) && line.contains("=")
                    && line.substring(0, line.indexOf('=')).strip().equals(key)) {
                String v = line.substring(line.indexOf('=') + 1).replaceAll("#.*", "").strip();
                return v.equals("true") || v.equals("false") ? Optional.of(Boolean.parseBoolean(v)) : Optional.empty();
            }
        }
        return Optional.empty();
    }
}
