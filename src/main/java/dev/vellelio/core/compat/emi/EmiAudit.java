/*
 * Checks what EMI holds against the current age view and reports every locked stack, recipe,
 * workstation or category it finds. `reloadStarted` arms the check, and `tick` must be polled so
 * it can see EMI change from not loaded to loaded; on that change it runs one audit on the
 * background executor and logs it. `writeJson` runs the same audit on demand and also writes it to
 * a file. `run` builds a `Result`, which `log` summarizes and `json` serializes.
 */
package dev.vellelio.core.compat.emi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.emi.emi.api.EmiApi;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.recipe.EmiRecipeManager;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.registry.EmiStackList;
import dev.emi.emi.runtime.EmiReloadManager;
import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.immersion.EmiAgeView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

import net.minecraft.Util;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Readout of what EMI actually contains for the current age. It walks EMI's
 * categories, recipes, workstations and stack index and reports every stack,
 * recipe, workstation or category that is locked, along with index counts by
 * namespace and stack type.
 */
public final class EmiAudit {
    private EmiAudit() {
    }

    /**
     * Cap on how many entries of each offender list are written to the log.
     */
    private static final int SHOWN = 20;

    /**
     * Volatile, so a write made by `reloadStarted` on one thread is seen by `tick` on another.
     */
    private static volatile boolean auditPending;

    /**
     * Starts true, so a `tick` while EMI is already loaded at startup does not count as a finished
     * reload.
     */
    private static boolean wasLoaded = true;

    /** Arms an audit for the next time EMI finishes reloading. */
    static void reloadStarted() {
        auditPending = true;
    }

    /** Audits once, off-thread, when EMI finishes a reload that armed it. */
    public static void tick() {
        boolean loaded = EmiReloadManager.isLoaded();
        // Fires only on the change from not loaded to loaded, and only if armed. A reload that was
        // never armed is ignored.
        if (loaded && !wasLoaded && auditPending) {
            // Cleared before the async launch, so one armed reload gives exactly one audit even if
            // later ticks come before it ends.
            auditPending = false;
            // The view is taken on the calling thread and handed to the background task.
            EmiAgeView v = VellelioEmiPlugin.view();
            CompletableFuture.runAsync(() -> log(run(v)), Util.backgroundExecutor())
                    .exceptionally(e -> {
                        VellelioCore.LOGGER.warn("EMI audit failed: {}", e.toString());
                        return null;
                    });
        }
        wasLoaded = loaded;
    }

    /**
     * Writes the audit as JSON to {@code logs/vellelio-emi-audit-<age>.json}, off-thread.
     * Completes with null when EMI is not loaded.
     */
    public static CompletableFuture<Path> writeJson() {
        if (!EmiReloadManager.isLoaded()) {
            return CompletableFuture.completedFuture(null);
        }
        EmiAgeView v = VellelioEmiPlugin.view();
        return CompletableFuture.supplyAsync(() -> {
            Result r = run(v);
            // The file goes to logs/vellelio-emi-audit-<age id>.json under the game directory. An
            // existing file for the same age is overwritten.
            Path file = FMLPaths.GAMEDIR.get().resolve("logs")
                    .resolve("vellelio-emi-audit-" + v.age().id() + ".json");
            try {
                Files.createDirectories(file.getParent());
                Files.writeString(file,
                        new com.google.gson.GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(r.json(v)),
                        java.nio.charset.StandardCharsets.UTF_8);
            } catch (java.io.IOException e) {
                // Wrapped so the returned future completes exceptionally. The log line below is
                // then skipped.
                throw new RuntimeException(e);
            }
            log(r);
            return file;
        }, Util.backgroundExecutor());
    }

    /**
     * One reported category: its id, its recipe count and the ids of its workstation stacks.
     */
    record Category(String id, int recipes, List<String> workstations) {
    }

    record Result(String age, List<Category> categories, int indexSize, Map<String, Integer> indexByNamespace,
            Map<String, Integer> indexByType, List<String> lockedIndex, List<String> lockedRecipes,
            List<String> lockedWorkstations, List<String> lockedCategories) {
        /**
         * True only when all four offender lists are empty. It picks info or warn level in `log`
         * and is stored as "clean" in the JSON.
         */
        boolean clean() {
            return lockedIndex.isEmpty() && lockedRecipes.isEmpty() && lockedWorkstations.isEmpty()
                    && lockedCategories.isEmpty();
        }

        /**
         * JSON layout: age, view summary and clean flag, then a "categories" array, an "index"
         * object with counts by namespace and by type, and the four offender lists under
         * "offenders".
         */
        JsonObject json(EmiAgeView v) {
            JsonObject o = new JsonObject();
            o.addProperty("age", age);
            o.addProperty("view", v.summary());
            o.addProperty("clean", clean());
            JsonArray cats = new JsonArray();
            for (Category c : categories) {
                JsonObject co = new JsonObject();
                co.addProperty("id", c.id);
                co.addProperty("recipes", c.recipes);
                JsonArray ws = new JsonArray();
                c.workstations.forEach(ws::add);
                co.add("workstations", ws);
                cats.add(co);
            }
            o.add("categories", cats);
            JsonObject index = new JsonObject();
            index.addProperty("stacks", indexSize);
            JsonObject byNs = new JsonObject();
            indexByNamespace.forEach(byNs::addProperty);
            index.add("by_namespace", byNs);
            JsonObject byType = new JsonObject();
            indexByType.forEach(byType::addProperty);
            index.add("by_type", byType);
            o.add("index", index);
            JsonObject off = new JsonObject();
            off.add("index_stacks", array(lockedIndex));
            off.add("recipes", array(lockedRecipes));
            off.add("workstations", array(lockedWorkstations));
            off.add("categories", array(lockedCategories));
            o.add("offenders", off);
            return o;
        }
    }

    private static JsonArray array(List<String> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    /**
     * Runs in three passes. It checks each category's workstations, then its recipes (whole-recipe
     * locks first, then single stacks), then every stack in the filtered index, counting by
     * namespace and type.
     */
    static Result run(EmiAgeView v) {
        EmiRecipeManager rm = EmiApi.getRecipeManager();
        List<Category> cats = new ArrayList<>();
        List<String> lockedRecipes = new ArrayList<>();
        List<String> lockedWs = new ArrayList<>();
        List<String> lockedCats = new ArrayList<>();
        for (EmiRecipeCategory cat : rm.getCategories()) {
            String catId = cat.getId().toString();
            List<EmiRecipe> recipes = rm.getRecipes(cat);
            List<String> ws = new ArrayList<>();
            for (EmiIngredient w : rm.getWorkstations(cat)) {
                for (EmiStack s : w.getEmiStacks()) {
                    ws.add(name(s));
                    // Every stack a workstation ingredient can be is checked, and a locked one is
                    // reported as "category <- stack".
                    if (VellelioEmiPlugin.locked(v, s)) {
                        lockedWs.add(catId + " <- " + name(s));
                    }
                }
            }
            // Workstations of empty categories are still checked, but the
            // categories themselves are left out of the report.
            if (recipes.isEmpty()) {
                continue;
            }
            cats.add(new Category(catId, recipes.size(), ws));
            // Reported with the size of its recipe list, for example "mod:cat (12 recipes)".
            if (v.categoryLocked(catId)) {
                lockedCats.add(catId + " (" + recipes.size() + " recipes)");
            }
            for (EmiRecipe r : recipes) {
                // Whole recipe locked by its mod or loot table.
                if (VellelioEmiPlugin.recipeLocked(v, r)) {
                    lockedRecipes.add(id(r) + " (locked mod or loot table)");
                    // A recipe locked as a whole is reported once, and its stacks are not scanned.
                    continue;
                }
                // Not null when any input, catalyst or output is locked. The recipe's line then
                // gains all of them after its category id.
                String bad = firstLocked(v, r);
                if (bad != null) {
                    lockedRecipes.add(id(r) + " [" + catId + "] " + bad);
                }
            }
        }
        // The index audited is EMI's filtered stack list, so the counts describe what EMI
        // currently shows.
        List<EmiStack> index = EmiStackList.filteredStacks;
        List<String> lockedIndex = new ArrayList<>();
        Map<String, Integer> byNs = new TreeMap<>();
        Map<String, Integer> byType = new TreeMap<>();
        for (EmiStack s : index) {
            ResourceLocation id = s.getId();
            // Stacks with no id are counted under "?". Tree maps keep both count maps sorted by
            // key.
            byNs.merge(id == null ? "?" : id.getNamespace(), 1, Integer::sum);
            byType.merge(s.getClass().getSimpleName(), 1, Integer::sum);
            if (VellelioEmiPlugin.locked(v, s)) {
                lockedIndex.add(name(s));
            }
        }
        return new Result(v.age().id(), cats, index.size(), byNs, byType, lockedIndex, lockedRecipes, lockedWs, lockedCats);
    }

    private static String firstLocked(EmiAgeView v, EmiRecipe r) {
        // Collects every locked stack, not only the first. The linked set drops repeats and keeps
        // the order inputs, catalysts, outputs, giving for example "in a:x, catalyst b:y, out
        // c:z".
        Set<String> found = new LinkedHashSet<>();
        scan(v, r.getInputs(), "in ", found);
        scan(v, r.getCatalysts(), "catalyst ", found);
        for (EmiStack s : r.getOutputs()) {
            if (VellelioEmiPlugin.locked(v, s)) {
                found.add("out " + name(s));
            }
        }
        return found.isEmpty() ? null : String.join(", ", found);
    }

    private static void scan(EmiAgeView v, List<EmiIngredient> ingredients, String role, Set<String> found) {
        // A null list counts as having no locked stacks.
        if (ingredients == null) {
            return;
        }
        for (EmiIngredient ing : ingredients) {
            for (EmiStack s : ing.getEmiStacks()) {
                if (VellelioEmiPlugin.locked(v, s)) {
                    found.add(role + name(s));
                }
            }
        }
    }

    private static String id(EmiRecipe r) {
        // Recipes with no id are listed as "<no id>".
        return r.getId() == null ? "<no id>" : r.getId().toString();
    }

    private static String name(EmiStack s) {
        ResourceLocation id = s.getId();
        // Stacks with no id are named by their class's simple name.
        return id == null ? s.getClass().getSimpleName() : id.toString();
    }

    private static void log(Result r) {
        List<String> ids = new ArrayList<>();
        for (Category c : r.categories) {
            ids.add(c.id);
        }
        String line = String.format("EMI audit %s: %d categories %s, index %d stacks, "
                        + "locked stacks visible %d, recipes with a locked stack %d, "
                        + "locked workstations %d, locked categories %d",
                r.age, r.categories.size(), ids, r.indexSize, r.lockedIndex.size(),
                r.lockedRecipes.size(), r.lockedWorkstations.size(), r.lockedCategories.size());
        // An audit with no offenders logs a single info line.
        if (r.clean()) {
            VellelioCore.LOGGER.info(line);
            return;
        }
        VellelioCore.LOGGER.warn(line);
        warnFirst("locked index stacks", r.lockedIndex);
        warnFirst("recipes with a locked stack", r.lockedRecipes);
        warnFirst("locked workstations", r.lockedWorkstations);
        warnFirst("locked categories", r.lockedCategories);
    }

    private static void warnFirst(String what, List<String> list) {
        if (list.isEmpty()) {
            return;
        }
        // Prints the full count and at most `SHOWN` entries. For 35 locked workstations it logs
        // 35, "(first 20)" and entries 0 to 19.
        VellelioCore.LOGGER.warn("EMI audit {}: {} (first {}): {}", what, list.size(),
                Math.min(SHOWN, list.size()), list.subList(0, Math.min(SHOWN, list.size())));
    }

}
