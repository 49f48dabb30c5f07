// Stand-in for the multimap Immersive Engineering keeps its veins in (dimension to veins).
package blusunrize.immersiveengineering.api.excavator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Veins per dimension; callers synchronize on the list, as with IE's multimap. */
public final class MineralVeinList {
    private final Map<ResourceKey<Level>, List<MineralVein>> veins = new LinkedHashMap<>();

    /** The live veins of a dimension (empty and live when none). */
    public synchronized Collection<MineralVein> get(ResourceKey<Level> dimension) {
        return veins.computeIfAbsent(dimension, d -> new ArrayList<>());
    }

    public synchronized boolean put(ResourceKey<Level> dimension, MineralVein vein) {
        return get(dimension).add(vein);
    }

    public synchronized boolean remove(ResourceKey<Level> dimension, MineralVein vein) {
        return get(dimension).remove(vein);
    }

    public synchronized void clear() {
        veins.clear();
    }
}
