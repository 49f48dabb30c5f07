/*
 * Holds the starfall data that other code reads through current(), replacing it on each datapack
 * reload. The listener receives every JSON file under the vellelio_sky folder and picks the one at
 * vellelio:starfall. It parses that file and publishes the result, or logs each error and falls
 * back to EMPTY.
 */
package dev.vellelio.core.sky;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import dev.vellelio.core.VellelioCore;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Reads data/vellelio/vellelio_sky/starfall.json on every datapack
 * reload. When the file is missing or fails to validate, the data is
 * reset to {@link StarfallData#EMPTY} and no stars fall.
 */
public final class StarfallDataLoader extends SimpleJsonResourceReloadListener {

    public static final String FOLDER = "vellelio_sky";
    public static final ResourceLocation FILE =
            ResourceLocation.fromNamespaceAndPath("vellelio", "starfall");

    /**
     * Volatile so that a thread calling current() sees the record assigned by the latest reload or
     * set call.
     */
    private static volatile StarfallData current = StarfallData.EMPTY;

    public StarfallDataLoader() {
        super(new Gson(), FOLDER);
    }

    public static StarfallData current() {
        return current;
    }

    public static void set(StarfallData data) {
        current = data;
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files,
            ResourceManager rm, ProfilerFiller profiler) {
        // Files are keyed by namespace and path relative to the folder, so
        // data/vellelio/vellelio_sky/starfall.json arrives as vellelio:starfall.
        JsonElement json = files.get(FILE);
        if (json == null || !json.isJsonObject()) {
            VellelioCore.LOGGER.error("Starfall data: {} missing or not an object; no stars fall",
                    FILE);
            // A failed reload leaves EMPTY in place, not the previous data.
            current = StarfallData.EMPTY;
            return;
        }
        StarfallData data = StarfallData.parse(json.getAsJsonObject());
        if (!data.errors().isEmpty()) {
            data.errors().forEach(e -> VellelioCore.LOGGER
                    .error("Starfall data rejected: {}", e));
            current = StarfallData.EMPTY;
            return;
        }
        VellelioCore.LOGGER.info(
                "Starfall data: Ages {}, sizes {}, metals {}, pity after {} nights, old craters {}",
                data.ages().keySet(), data.sizes().keySet(), data.metals().keySet(),
                data.pityNights(), data.oldCraterChance());
        current = data;
    }
}
