// Stand-in for Minecraft's StructurePlacementType: a registered kind of placement.
package net.minecraft.world.level.levelgen.structure.placement;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** A kind of structure placement with its codec. */
public interface StructurePlacementType<SP extends StructurePlacement> {
    StructurePlacementType<RandomSpreadStructurePlacement> RANDOM_SPREAD = register("random_spread", RandomSpreadStructurePlacement.CODEC);

    MapCodec<SP> codec();

    private static <SP extends StructurePlacement> StructurePlacementType<SP> register(String id, MapCodec<SP> codec) {
        StructurePlacementType<SP> type = () -> codec;
        return Registry.register(BuiltInRegistries.STRUCTURE_PLACEMENT, ResourceLocation.withDefaultNamespace(id), type);
    }
}
