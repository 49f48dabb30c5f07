// Stand-in for ProgressiveStages' stage file loading: the pack's stages and settings from one JSON file.
package com.enviouse.progressivestages.common.config;

import com.enviouse.progressivestages.common.api.StageId;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The definitions file: the path in the system property {@value #PROPERTY}, else
 * {@value #FILE} in the working directory, else the same name on the classpath (the pack's default).
 * Shape: {@code {"settings": {...}, "locks": {...}, "stages": [{"id", "display_name", "description", "dependencies": [..]}]}}.
 */
public final class StageDefinitions {
    /** The system property naming the file. */
    public static final String PROPERTY = "progressivestages.definitions";
    /** The file's relative name. */
    public static final String FILE = "progressivestages/stages.json";

    private static String loadedFrom;
    private static Map<StageId, StageDefinition> stages = Map.of();
    private static JsonObject root = new JsonObject();

    private StageDefinitions() {
    }

    /** Every stage, in file order. */
    public static synchronized Map<StageId, StageDefinition> stages() {
        load();
        return stages;
    }

    /** The "settings" object of the file. */
    static JsonObject settings() {
        return section("settings");
    }

    /** A top-level object of the file ("settings", "locks"), empty when absent. */
    public static synchronized JsonObject section(String key) {
        load();
        return root.has(key) && root.get(key).isJsonObject() ? root.getAsJsonObject(key) : new JsonObject();
    }

    /** Reads the file again on the next use (tests that change the property). */
    public static synchronized void reload() {
        loadedFrom = null;
    }

    private static void load() {
        String prop = System.getProperty(PROPERTY);
        String source = prop != null ? "file:" + prop
                : Files.isRegularFile(Path.of(FILE)) ? "file:" + FILE : "classpath:" + FILE;
        if (source.equals(loadedFrom)) return;
        JsonObject root;
        try (Reader r = open(source)) {
            root = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the ProgressiveStages definitions " + source, e);
        }
        Map<StageId, StageDefinition> out = new LinkedHashMap<>();
        if (root.has("stages")) {
            for (JsonElement e : root.getAsJsonArray("stages")) {
                JsonObject o = e.getAsJsonObject();
                StageId id = StageId.tryParse(o.get("id").getAsString());
                if (id == null) throw new IllegalArgumentException("Bad stage id " + o.get("id") + " in " + source);
                List<StageId> deps = new ArrayList<>();
                if (o.has("dependencies")) {
                    for (JsonElement d : o.getAsJsonArray("dependencies")) deps.add(StageId.tryParse(d.getAsString()));
                }
                String name = o.has("display_name") ? o.get("display_name").getAsString() : id.getPath();
                String desc = o.has("description") ? o.get("description").getAsString() : "";
                out.put(id, new StageDefinition(id, name, desc, List.copyOf(deps)));
            }
        }
        stages = Collections.unmodifiableMap(out);
        StageDefinitions.root = root;
        loadedFrom = source;
    }

    private static Reader open(String source) throws IOException {
        if (source.startsWith("file:")) {
            return Files.newBufferedReader(Path.of(source.substring(5)), StandardCharsets.UTF_8);
        }
        InputStream in = StageDefinitions.class.getClassLoader().getResourceAsStream(FILE);
        if (in == null) throw new IOException("no " + FILE + " on the classpath");
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }
}
