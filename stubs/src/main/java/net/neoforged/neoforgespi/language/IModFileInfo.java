// Stand-in for NeoForge SPI's IModFileInfo: the metadata of one mod file.
package net.neoforged.neoforgespi.language;

import net.neoforged.neoforgespi.locating.IModFile;

/** The metadata of a mod file. */
public interface IModFileInfo {
    IModFile getFile();
}
