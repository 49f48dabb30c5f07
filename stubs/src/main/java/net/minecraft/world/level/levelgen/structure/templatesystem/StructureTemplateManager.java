// Stand-in for Minecraft's StructureTemplateManager: templates read from data/<ns>/structure/<path>.nbt.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

/** Loads structure templates from the classpath's data/ and keeps them. */
public class StructureTemplateManager {
    private final Map<ResourceLocation, Optional<StructureTemplate>> templates = new HashMap<>();

    /** The template of that id, when data/&lt;ns&gt;/structure/&lt;path&gt;.nbt exists. */
    public synchronized Optional<StructureTemplate> get(ResourceLocation id) {
        return templates.computeIfAbsent(id, StructureTemplateManager::load);
    }

    /** The template of that id; an empty one when missing. */
    public StructureTemplate getOrCreate(ResourceLocation id) {
        return get(id).orElseGet(() -> {
            StructureTemplate t = new StructureTemplate();
            templates.put(id, Optional.of(t));
            return t;
        });
    }

    private static Optional<StructureTemplate> load(ResourceLocation id) {
        String path = "data/" + id.getNamespace() + "/structure/" + id.getPath() + ".nbt";
        // Reads the classpath only; Minecraft also searches the world's generated folder and data
        // packs.
        try (InputStream in = StructureTemplateManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return Optional.empty();
            }
            CompoundTag tag = NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
            StructureTemplate t = new StructureTemplate();
            t.load(BuiltInRegistries.BLOCK.asLookup(), tag);
            return Optional.of(t);
        } catch (Exception e) {
            return Optional.empty();
        }
    }
}
