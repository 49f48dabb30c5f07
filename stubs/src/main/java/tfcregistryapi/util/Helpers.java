// Stand-in for TFC Registry API's Helpers: finds the registry enums of the loaded mods (a mixin target of the tree).
package tfcregistryapi.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModInfo;

/** Registry enum discovery. */
public final class Helpers {
    private Helpers() {
    }

    /**
     * The enums among the candidate class names that belong to a loaded mod, by the mod id as a
     * package segment.
     */
    public static List<Class<?>> discoverRegistryEnums(Collection<String> candidates) {
        Set<String> mods = ModList.get().getMods().stream().map(IModInfo::getModId).collect(Collectors.toSet());
        List<Class<?>> out = new ArrayList<>();
        candidates.stream()
                .filter(name -> mods.stream().anyMatch(id -> name.contains("." + id + ".")))
                .forEach(name -> {
                    try {
                        Class<?> c = Class.forName(name, false, Helpers.class.getClassLoader());
                        if (c.isEnum()) out.add(c);
                    } catch (ClassNotFoundException | LinkageError ignored) {
                        // not on the classpath
                    }
                });
        return out;
    }
}
