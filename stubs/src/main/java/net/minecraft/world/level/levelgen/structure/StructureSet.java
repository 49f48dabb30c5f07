// Stand-in for Minecraft's StructureSet: structures sharing one placement grid.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/** Weighted structures and their placement. */
public record StructureSet(List<StructureSelectionEntry> structures, StructurePlacement placement) {
    /** A set as data/&lt;ns&gt;/worldgen/structure_set/ holds it. */
    public static final Codec<StructureSet> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            StructureSelectionEntry.CODEC.listOf().fieldOf("structures").forGetter(StructureSet::structures),
            StructurePlacement.CODEC.fieldOf("placement").forGetter(StructureSet::placement))
            .apply(i, (List<StructureSelectionEntry> l, StructurePlacement p) -> new StructureSet(l, p)));

    /**
     * Registry lookups can differ from the game's in this stub.
     */
    public StructureSet(Holder<Structure> structure, StructurePlacement placement) {
        this(List.of(new StructureSelectionEntry(structure, 1)), placement);
    }

    /** One structure of a set and its weight. */
    public record StructureSelectionEntry(Holder<Structure> structure, int weight) {
        /**
         * This stub reads the structure field only as a registry name. The game's codec also
         * accepts a structure defined inline in the set file.
         */
        public static final Codec<StructureSelectionEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
                BuiltInRegistries.registry(Registries.STRUCTURE).holderByNameCodec().fieldOf("structure")
                        .forGetter(StructureSelectionEntry::structure),
                ExtraCodecs.POSITIVE_INT.fieldOf("weight").forGetter(StructureSelectionEntry::weight))
                .apply(i, StructureSelectionEntry::new));
    }
}
