/*
 * Measures how recipes multiply ore pieces and reports the result. run first reads the metal table
 * from the server's resources and stops with an empty result if the table cannot be read, before
 * any recipe is encoded. Otherwise it encodes every recipe to JSON through Recipe.CODEC and hands
 * both to OreLadder, which turns them into per-recipe measures, per-piece entries and the derived
 * checks. The checks become a text report and a pretty-printed JSON file under the server's logs
 * folder. table and recipes can also be called on their own.
 */
package dev.vellelio.core.balance;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.gate.RecipeGate;
import dev.vellelio.core.gate.RecipeMaster;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;

/**
 * The runtime side of the metal accounting: read {@code data/vellelio/balance/metals.json} from the server's
 * resource manager, hand it to {@link OreLadder}, and report.
 */
public final class OreAudit {
    /** The table file, under the mod's own namespace. */
    public static final ResourceLocation TABLE =
            ResourceLocation.fromNamespaceAndPath("vellelio", "balance/metals.json");
    /**
     * lines holds the text report, and each perAge array is read as tech minimum, tech maximum,
     * magic maximum and piece count. file is the intended output path and is set even when writing
     * it failed.
     */
    public record Result(List<String> lines, Map<String, double[]> perAge, List<String> table,
                         List<String> stepsBack, List<String> magic, List<OreLadder.Measure> unlisted,
                         int recipes, int measured, Path file) {}

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private OreAudit() {}

    /** The metal table from the datapack, or empty when the file is missing or unreadable. */
    public static Optional<JsonObject> table(MinecraftServer server) {
        Optional<Resource> r = server.getResourceManager().getResource(TABLE);
        // A missing resource is not an error and returns empty without logging.
        if (r.isEmpty()) return Optional.empty();
        try (Reader reader = r.get().openAsReader()) {
            return Optional.of(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (IOException | RuntimeException e) {
            VellelioCore.LOGGER.warn("Ore audit: cannot read {}", TABLE, e);
            return Optional.empty();
        }
    }

    /**
     * Every recipe as serialized JSON, keyed by its id. A recipe that cannot be encoded as a JSON object is skipped
     * and counted, and nothing else is lost.
     */
    public static Map<String, JsonObject> recipes(MinecraftServer server) {
        RecipeManager manager = server.getRecipeManager();
        List<RecipeHolder<?>> holders = new ArrayList<>();
        RecipeMaster master = RecipeGate.master(manager);
        // A non-null master from RecipeGate replaces the manager's own recipe list as the source
        // of holders.
        if (master != null) {
            for (RecipeMaster.Entry e : master.entries()) holders.add(e.holder());
        } else {
            holders.addAll(manager.getRecipes());
        }
        // Registry-aware ops let codecs encode fields that refer to registry entries, which plain
        // JsonOps cannot resolve.
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, server.registryAccess());
        Map<String, JsonObject> out = new LinkedHashMap<>();
        int failed = 0;
        for (RecipeHolder<?> h : holders) {
            try {
                // An encoding error leaves result() empty, so orElse(null) gives null, fails the
                // instanceof test and counts as a failure like a thrown exception.
                JsonElement j = (JsonElement) Recipe.CODEC.encodeStart(ops, h.value()).result().orElse(null);
                // Insertion order follows the holder list, and a repeated id keeps only its last
                // encoding.
                if (j instanceof JsonObject o) out.put(h.id().toString(), o);
                else failed++;
            } catch (RuntimeException e) {
                failed++;
            }
        }
        // Skipped recipes are logged only at debug level, so a high count stays quiet at default
        // log settings.
        if (failed > 0) VellelioCore.LOGGER.debug("Ore audit: {} recipes without a JSON encoding skipped", failed);
        return out;
    }

    /** Runs the measurement, writes the result file, and returns a report. Empty when the table is unreadable. */
    public static Optional<Result> run(MinecraftServer server) {
        Optional<JsonObject> t = table(server);
        if (t.isEmpty()) return Optional.empty();
        OreLadder ladder = new OreLadder(t.get());
        Map<String, JsonObject> recipes = recipes(server);
        // Entries are derived from the measures, and the per-age, step-back and magic checks use
        // the entries. The table and unlisted checks use the raw measures.
        List<OreLadder.Measure> measures = ladder.measure(recipes);
        List<OreLadder.Entry> entries = ladder.entries(measures);
        Map<String, double[]> perAge = ladder.perAge(entries);
        List<String> table = ladder.tableDeviations(measures);
        List<String> back = ladder.stepsBack(entries);
        List<String> magic = ladder.magicAbove(entries);
        List<OreLadder.Measure> unlisted = ladder.unlisted(measures);

        List<String> lines = new ArrayList<>();
        lines.add(String.format(Locale.ROOT,
                "Ore audit: %d recipes, %d ore-piece measurements, %d ore pieces in the metal table",
                recipes.size(), measures.size(), ladder.pieces().size()));
        // perAge order is whatever OreLadder returns. The piece count travels as a double and is
        // cast back to int for printing.
        for (Map.Entry<String, double[]> e : perAge.entrySet()) {
            double[] v = e.getValue();
            lines.add(String.format(Locale.ROOT,
                    "  %s: best tech factor %.3f to %.3f over %d pieces, best magic %.3f",
                    e.getKey(), v[0], v[1], (int) v[3], v[2]));
        }
        // Station ranges: the measured factors of each station against its target.
        Map<String, double[]> perStation = new java.util.TreeMap<>();
        // Each station's range is widened one entry at a time, so factors 1.5, 2.0 and 1.2 on one
        // station end as 1.2 to 2.0. The TreeMap keeps stations sorted by name.
        for (OreLadder.Entry e : entries) {
            perStation.merge(e.station(), new double[] {e.factor(), e.factor()},
                    (a, b) -> new double[] {Math.min(a[0], b[0]), Math.max(a[1], b[1])});
        }
        // Iteration runs over the ladder's configured stations, so one with no entry still gets a
        // line. A measured station missing from the ladder is not printed here.
        for (Map.Entry<String, OreLadder.Station> s : ladder.stations().entrySet()) {
            double[] f = perStation.get(s.getKey());
            OreLadder.Station st = s.getValue();
            lines.add(f == null
                    ? String.format(Locale.ROOT, "  station %s (%s, %s, %s): no recipe measured, target %.2f",
                            st.key(), st.type(), st.age(), st.kind(), st.factor())
                    : String.format(Locale.ROOT, "  station %s (%s, %s, %s): %.3f to %.3f, target %.2f",
                            st.key(), st.type(), st.age(), st.kind(), f[0], f[1], st.factor()));
        }
        // Each check line shows only the count and the first item, while the JSON file holds the
        // full lists.
        lines.add(table.isEmpty()
                ? "  L-1 table: every station within the tolerance"
                : "  L-1 table: " + table.size() + " deviation(s), first: " + table.get(0));
        lines.add(back.isEmpty()
                ? "  L-2 ladder: no tech step back"
                : "  L-2 ladder: " + back.size() + " tech step(s) back, first: " + back.get(0));
        lines.add(magic.isEmpty()
                ? "  L-3 magic: never above the next tech step"
                : "  L-3 magic: " + magic.size() + " above the next tech step, first: " + magic.get(0));
        lines.add(unlisted.isEmpty()
                ? "  L-4 no unlisted recipe type multiplies ore"
                : String.format(Locale.ROOT, "  L-4 %d recipe(s) of unlisted types multiply ore, first: %s (%s) %.3f on %s",
                        unlisted.size(), unlisted.get(0).recipe(), unlisted.get(0).type(),
                        unlisted.get(0).factor(), unlisted.get(0).piece()));

        // The file repeats the counts and per-age ranges and adds every entry and every check
        // item.
        JsonObject json = new JsonObject();
        json.addProperty("recipes", recipes.size());
        json.addProperty("measurements", measures.size());
        JsonObject ages = new JsonObject();
        perAge.forEach((age, v) -> {
            JsonObject o = new JsonObject();
            o.addProperty("tech_min", v[0]);
            o.addProperty("tech_max", v[1]);
            o.addProperty("magic_max", v[2]);
            o.addProperty("pieces", (int) v[3]);
            ages.add(age, o);
        });
        json.add("per_age", ages);
        JsonArray best = new JsonArray();
        for (OreLadder.Entry e : entries) {
            JsonObject o = new JsonObject();
            o.addProperty("piece", e.piece());
            o.addProperty("station", e.station());
            o.addProperty("age", e.age());
            o.addProperty("kind", e.kind());
            o.addProperty("factor", e.factor());
            best.add(o);
        }
        json.add("entries", best);
        JsonArray tb = new JsonArray();
        table.forEach(tb::add);
        json.add("table_deviations", tb);
        JsonArray b = new JsonArray();
        back.forEach(b::add);
        json.add("steps_back", b);
        JsonArray mg = new JsonArray();
        magic.forEach(mg::add);
        json.add("magic_above", mg);
        JsonArray u = new JsonArray();
        // Unlisted factors are joined with Double.toString, so the file shows full precision where
        // the text report rounds to three places.
        for (OreLadder.Measure m : unlisted) u.add(m.recipe() + " (" + m.type() + ") " + m.factor() + " on " + m.piece());
        json.add("unlisted", u);
        // The same path is overwritten on each run.
        Path file = server.getServerDirectory().resolve("logs").resolve("vellelio-ore-audit.json");
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json), StandardCharsets.UTF_8);
        } catch (IOException e) {
            VellelioCore.LOGGER.warn("Ore audit: cannot write {}", file, e);
        }
        // The report lines are copied into an immutable list, while the other lists and the map
        // are passed on as OreLadder returned them.
        return Optional.of(new Result(List.copyOf(lines), perAge, table, back, magic, unlisted,
                recipes.size(), measures.size(), file));
    }
}
