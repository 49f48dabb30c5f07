// Stand-in for FML's ModList: which mods are loaded. Only the host example or a test turns one on.
package net.neoforged.fml;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.fml.loading.moddiscovery.ModInfo;
import net.neoforged.neoforgespi.language.IModInfo;

/** The loaded mods. The game, NeoForge and this mod are always there; other mods only when set. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    /**
     * Only these start loaded; FML lists every mod found at launch.
     */
    private ModList() {
        loaded.add("minecraft");
        loaded.add("neoforge");
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** The loaded mods, sorted by id. */
    public List<IModInfo> getMods() {
        return loaded.stream().sorted().<IModInfo>map(ModInfo::new).toList();
    }

    /** Turns a mod's stand-in on or off (the host and tests). */
    public void setLoaded(String modId, boolean on) {
        if (on) {
            loaded.add(modId);
        } else {
            loaded.remove(modId);
        }
    }
}
