// Stand-in for Modonomicon's MultiblockDataManager: the multiblocks of data/<ns>/modonomicon/multiblocks/.
package com.klikli_dev.modonomicon.data;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.klikli_dev.modonomicon.api.multiblock.Multiblock;
import com.klikli_dev.modonomicon.multiblock.DenseMultiblock;

import java.io.IOException;
import java.io.Reader;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads every {@code data/<ns>/modonomicon/multiblocks/<path>.json} as multiblock {@code <ns>:<path>},
 * from the classpath on first use or from the resource manager given to {@link #onResourceManagerReload}.
 * A file that does not read is logged and skipped, as Modonomicon does.
 */
public final class MultiblockDataManager {
    public static final String FOLDER = "modonomicon/multiblocks";
    private static final Logger LOGGER = LoggerFactory.getLogger("Modonomicon");
    private static final MultiblockDataManager INSTANCE = new MultiblockDataManager();

    @Nullable
    private Map<ResourceLocation, Multiblock> multiblocks;

    private MultiblockDataManager() {
    }

    public static MultiblockDataManager get() {
        return INSTANCE;
    }

    @Nullable
    public Multiblock getMultiblock(ResourceLocation id) {
        return getMultiblocks().get(id);
    }

    public synchronized Map<ResourceLocation, Multiblock> getMultiblocks() {
        // Unlike Modonomicon, whose map stays empty until a data reload fills it, this stub falls
        // back to reading the classpath's data folder on first access.
        if (multiblocks == null) onResourceManagerReload(ResourceManager.classpath("data"));
        return multiblocks;
    }

    /** Reads the multiblocks again from the resources. */
    public synchronized void onResourceManagerReload(ResourceManager resources) {
        Map<ResourceLocation, Multiblock> out = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, Resource> e : resources.listResources(FOLDER, id -> id.getPath().endsWith(".json")).entrySet()) {
            ResourceLocation file = e.getKey();
            String path = file.getPath().substring(FOLDER.length() + 1, file.getPath().length() - ".json".length());
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(), path);
            try (Reader r = e.getValue().openAsReader()) {
                JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                String type = json.has("type") ? json.get("type").getAsString() : DenseMultiblock.TYPE.toString();
                // Only dense multiblocks load in this stub; Modonomicon also reads its sparse
                // type, which this logs as unsupported and skips.
                if (!DenseMultiblock.TYPE.toString().equals(type)) {
                    LOGGER.error("Multiblock {}: type {} is not supported", id, type);
                    continue;
                }
                out.put(id, DenseMultiblock.fromJson(id, json));
            } catch (IOException | RuntimeException ex) {
                LOGGER.error("Multiblock {} could not be loaded: {}", id, ex.toString());
            }
        }
        multiblocks = Collections.unmodifiableMap(out);
    }
}
