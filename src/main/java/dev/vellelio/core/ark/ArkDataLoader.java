package dev.vellelio.core.ark;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.vellelio.core.VellelioCore;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.fml.ModList;

/**
 * Reads {@code data/<ns>/vellelio_ark/*.json} through vanilla's own reload machinery, with the same pack order and the same
 * {@code /reload} path as every other data type. The result lives in {@link #current()} and is untouched between applies.
 */
public final class ArkDataLoader extends SimpleJsonResourceReloadListener {

    public static final String FOLDER = "vellelio_ark";

    /**
     * The ruleset is only ever replaced as a whole, never mutated. Through the volatile field, a
     * reader on any thread sees either the old or the new ruleset in full.
     */
    private static volatile ArkData current = ArkData.EMPTY;

    public ArkDataLoader() {
        super(new Gson(), FOLDER);
    }

    public static ArkData current() {
        return current;
    }

    /** Test seam: install or clear the ruleset directly. */
    public static ArkData replaceForTests(ArkData data) {
        // The previous ruleset is returned so a test can restore it.
        var old = current;
        current = data;
        return old;
    }

    /** NeoForge load conditions against the live environment: {@code neoforge:mod_loaded} and {@code neoforge:item_exists}.
     *  Unknown condition types read as not met. */
    public static boolean conditionsMet(JsonArray conditions) {
        // All conditions must hold, and an empty array counts as met. A condition missing "modid"
        // or "item" throws, which rejects the whole file instead of skipping the entry.
        for (var e : conditions) {
            var c = e.getAsJsonObject();
            var type = c.has("type") ? c.get("type").getAsString() : "";
            boolean ok = switch (type) {
                case "neoforge:mod_loaded" -> ModList.get().isLoaded(c.get("modid").getAsString());
                case "neoforge:item_exists" -> {
                    // A malformed id gives null and reads as not met.
                    var id = ResourceLocation.tryParse(c.get("item").getAsString());
                    yield id != null && BuiltInRegistries.ITEM.containsKey(id);
                }
                default -> false;
            };
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resourceManager, ProfilerFiller profiler) {
        // Ids become "ns:path" strings. Replacement order therefore follows namespace first, then
        // path.
        var byId = new TreeMap<String, JsonElement>();
        files.forEach((id, json) -> byId.put(id.toString(), json));
        var data = ArkData.parse(byId, ArkDataLoader::conditionsMet);

        data.errors().forEach(e -> VellelioCore.LOGGER.error("Archipelago data rejected: {}", e));
        data.warnings().forEach(w -> VellelioCore.LOGGER.warn("Archipelago data: {}", w));
        data.skipped().forEach(w -> VellelioCore.LOGGER.info("Archipelago data: {}", w));
        if (data.islands().size() < ArkData.ISLANDS) {
            VellelioCore.LOGGER.warn("Archipelago data: rules for {} of {} islands; the others take nothing",
                    data.islands().size(), ArkData.ISLANDS);
        }
        VellelioCore.LOGGER.info("Archipelago data: islands {}", data.islands().keySet());

        //  The new ruleset takes effect here.
        current = data;
    }
}
