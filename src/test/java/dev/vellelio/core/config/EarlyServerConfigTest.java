/*
 * Checks that EarlyServerConfig.bool finds one section.key in serverconfig/vellelio-server.toml
 * under the world folder, and returns an empty Optional when the file or the key is absent.
 */
package dev.vellelio.core.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reading a value of vellelio-server.toml before the configs load. */
class EarlyServerConfigTest {
    @TempDir
    Path world;

    @Test
    void readsTheKeyOfItsSectionOnly() throws Exception {
        // Before the file exists the result is empty.
        assertEquals(Optional.empty(), EarlyServerConfig.bool(world, "perf.limitTfcRegistryApiScan"));
        Path file = world.resolve("serverconfig/vellelio-server.toml");
        Files.createDirectories(file.getParent());
        // The decoys come before the real line: the same key under [debug], a commented copy and a
        // longer key with the same start. The real line ends in a comment.
        Files.writeString(file, """
                [debug]
                limitTfcRegistryApiScan = true
                [perf]
                #limitTfcRegistryApiScan = true
                limitTfcRegistryApiScanX = true
                limitTfcRegistryApiScan = false # off
                """);
        assertEquals(Optional.of(false), EarlyServerConfig.bool(world, "perf.limitTfcRegistryApiScan"));
        assertEquals(Optional.empty(), EarlyServerConfig.bool(world, "perf.other"));
    }
}
