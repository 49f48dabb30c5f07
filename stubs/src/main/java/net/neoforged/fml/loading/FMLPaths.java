// Stand-in for FML's FMLPaths: the game's folders.
package net.neoforged.fml.loading;

import java.nio.file.Path;

/** A folder of the game; the host points GAMEDIR at its run folder. */
public enum FMLPaths {
    GAMEDIR;

    private Path path = Path.of("").toAbsolutePath();

    /** The folder. */
    public Path get() {
        return path;
    }

    /** Points the folder elsewhere (the host, at start). */
    public void set(Path path) {
        this.path = path.toAbsolutePath();
    }
}
