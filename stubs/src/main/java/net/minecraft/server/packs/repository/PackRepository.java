// Stand-in for Minecraft's PackRepository: the data packs of the server. Here the packs are the classpath's data/ folders.
package net.minecraft.server.packs.repository;

import java.util.Collection;
import java.util.List;

/** The known packs and which are selected. */
public class PackRepository {
    /** The ids of the selected packs: the game's and the mods' (all of the classpath). */
    public Collection<String> getSelectedIds() {
        return List.of("vanilla", "mod_data");
    }
}
