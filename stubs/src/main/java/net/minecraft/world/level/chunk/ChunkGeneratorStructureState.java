// Stand-in for Minecraft's ChunkGeneratorStructureState: the seed and structure sets of a generator.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/** The level seed and the placements of the structure sets. */
public class ChunkGeneratorStructureState {
    private final long levelSeed;
    private final RegistryAccess registryAccess;

    public ChunkGeneratorStructureState(long levelSeed, RegistryAccess registryAccess) {
        this.levelSeed = levelSeed;
        this.registryAccess = registryAccess;
    }

    public long getLevelSeed() {
        return levelSeed;
    }

    /** The placements of every structure set that holds the structure. */
    public List<StructurePlacement> getPlacementsForStructure(Holder<Structure> structure) {
        List<StructurePlacement> out = new ArrayList<>();
        registryAccess.registry(Registries.STRUCTURE_SET).ifPresent(sets -> {
            for (StructureSet set : sets) {
                for (StructureSet.StructureSelectionEntry e : set.structures()) {
                    if (e.structure().value() == structure.value()) {
                        out.add(set.placement());
                        break;
                    }
                }
            }
        });
        return out;
    }
}
