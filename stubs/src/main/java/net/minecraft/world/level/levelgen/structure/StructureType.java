// Stand-in for Minecraft's StructureType: a registered kind of structure with its codec.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;

/** A kind of structure. */
public interface StructureType<S extends Structure> {
    MapCodec<S> codec();
}
