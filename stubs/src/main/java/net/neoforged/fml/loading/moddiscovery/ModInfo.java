// Stand-in for FML's ModInfo: the metadata of one loaded mod (the stand-in knows only its id).
package net.neoforged.fml.loading.moddiscovery;

import java.nio.file.Path;
import java.util.List;

import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;

/** A loaded mod, named by its id, in a file named after it, without dependencies. */
public record ModInfo(String modId) implements IModInfo {
    @Override
    public String getModId() {
        return modId;
    }

    @Override
    public String getDisplayName() {
        return modId;
    }

    @Override
    public IModFileInfo getOwningFile() {
        return () -> () -> Path.of("mods", modId + ".jar");
    }

    @Override
    public List<? extends ModVersion> getDependencies() {
        return List.of();
    }
}
