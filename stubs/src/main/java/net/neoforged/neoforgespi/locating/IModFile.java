// Stand-in for NeoForge SPI's IModFile: a mod jar.
package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;

/** A mod file on disk. */
public interface IModFile {
    Path getFilePath();
}
