// Stand-in for Minecraft's StructurePieceSerializationContext.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/** What reading and writing pieces may use. */
public record StructurePieceSerializationContext(ResourceManager resourceManager, RegistryAccess registryAccess,
                                                 StructureTemplateManager structureTemplateManager) {
}
