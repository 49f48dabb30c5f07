package dev.vellelio.core;

import host.HostServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Starts the mod in the host example, as its README command does, with a server config written first. */
public final class Host {
    private Host() {
    }

    /** A server in the folder, its vellelio-server.toml holding the given TOML lines (defaults for the rest). */
    public static HostServer start(Path dir, String... toml) {
        try {
            Path cfg = dir.resolve("world/serverconfig/vellelio-server.toml");
            // The folder must exist before the file can be written into it.
            Files.createDirectories(cfg.getParent());
            // With no lines the file is not written, so the mod writes its own defaults on first
            // start, or an earlier file is kept.
            if (toml.length > 0) {
                Files.writeString(cfg, String.join("\n", toml) + "\n");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return HostServer.start(dir);
    }
}
