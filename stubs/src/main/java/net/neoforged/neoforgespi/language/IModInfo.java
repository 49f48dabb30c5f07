// Stand-in for NeoForge SPI's IModInfo: what a mod's metadata says.
package net.neoforged.neoforgespi.language;

import java.util.List;

/** One mod of a mod file. */
public interface IModInfo {
    String getModId();

    String getDisplayName();

    IModFileInfo getOwningFile();

    List<? extends ModVersion> getDependencies();

    /** A dependency on another mod. */
    interface ModVersion {
        String getModId();
    }
}
