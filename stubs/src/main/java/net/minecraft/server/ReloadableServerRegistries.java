// Stand-in for Minecraft's ReloadableServerRegistries: the registries that come with the data packs (loot tables).
package net.minecraft.server;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.storage.loot.LootTable;

/** Holds the data-pack registries. */
public class ReloadableServerRegistries {
    private ReloadableServerRegistries() {
    }

    /** The loaded data-pack registries of a server. */
    public static class Holder {
        private final ResourceManager resources;
        private final HolderLookup.Provider registries;
        private boolean loaded;

        public Holder(ResourceManager resources, HolderLookup.Provider registries) {
            this.resources = resources;
            this.registries = registries;
        }

        /** The loot table of that id (data/&lt;ns&gt;/loot_table/, read on first use), or LootTable.EMPTY when there is none. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            synchronized (this) {
                if (!loaded) {
                    loaded = true;
                    LootTable.loadInto(resources, registries);
                }
            }
            return registries.lookup(Registries.LOOT_TABLE)
                    .flatMap(l -> l.get(key))
                    .map(h -> h.value())
                    .orElse(LootTable.EMPTY);
        }
    }
}
