/*
 * Reads each namespace's vellelio_crown/chords.json on data reload and parses them into one
 * ChordLibrary during prepare, publishing it as pending; apply then logs rejected files, makes
 * that library current and notifies CrownService.
 */
package dev.vellelio.core.crown;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import dev.vellelio.core.VellelioCore;

import java.io.Reader;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Loads {@code data/<ns>/vellelio_crown/chords.json} of every namespace on data
 * reload. Rejected files are logged; the parsed library becomes current.
 */
public final class ChordLibraryLoader extends SimplePreparableReloadListener<ChordLibrary> {

    public static final String FOLDER = "vellelio_crown";
    private static final String FILE = "chords.json";

    @Override
    protected ChordLibrary prepare(ResourceManager rm, ProfilerFiller profiler) {
        Map<String, JsonElement> files = new TreeMap<>();   // sorted by namespace
        // The predicate keeps only the exact path vellelio_crown/chords.json, so no other file in
        // the folder is read.
        for (var e : rm.listResources(FOLDER, p -> p.getPath().equals(FOLDER + "/" + FILE)).entrySet()) {
            try (Reader r = e.getValue().openAsReader()) {
                // Keys take the form ns:chords; parse takes the namespace from before the colon to
                // build chord ids such as ns:ore_wash.
                files.put(e.getKey().getNamespace() + ":chords", JsonParser.parseReader(r));
            } catch (Exception ex) {
                // A file that fails to open or parse is logged and left out, and the other
                // namespaces still load.
                VellelioCore.LOGGER.error("Chord library: cannot read {}: {}", e.getKey(), ex.toString());
            }
        }
        ChordLibrary lib = ChordLibrary.parse(files);
        // From here latest() returns the new library, while current() keeps the old one until
        // apply runs.
        ChordLibrary.setPending(lib);   // visible before apply
        return lib;
    }

    @Override
    protected void apply(ChordLibrary lib, ResourceManager rm, ProfilerFiller profiler) {
        lib.errors().forEach(e -> VellelioCore.LOGGER.error("Chord library rejected {}", e));
        ChordLibrary.setCurrent(lib);
        CrownService.onDataReloaded();
        VellelioCore.LOGGER.info("Chord library: {} chords", lib.chords().size());
    }
}
