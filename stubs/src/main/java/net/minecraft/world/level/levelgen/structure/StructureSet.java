// Stand-in for Minecraft's StructureSet: structures sharing one placement grid.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/** Weighted structures and their placement. */
public record StructureSet(List<StructureSelectionEntry> structures, StructurePlacement placement) {
    public StructureSet(Holder<Structure> structure, StructurePlacement placement) {
        this(List.of(new StructureSelectionEntry(structure, 1)), placement);
    }

    /** One structure of a set and its weight. */
    public record StructureSelectionEntry(Holder<Structure> structure, int weight) {
    }
}
