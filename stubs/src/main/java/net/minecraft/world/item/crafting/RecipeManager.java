// Stand-in for Minecraft's RecipeManager: the loaded recipes by type and id, and the loader of data/<ns>/recipe/.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The recipes of the server, by type and by id. */
public class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("RecipeManager");
    private static final String DIR = "recipe";

    private Map<RecipeType<?>, List<RecipeHolder<?>>> byType = Map.of();
    private Map<ResourceLocation, RecipeHolder<?>> byName = Map.of();

    public RecipeManager() {
    }

    /**
     * Reads every data/&lt;ns&gt;/recipe/**.json of the resources, decoding each through the codec of the
     * serializer named by its "type". Files whose NeoForge conditions fail are skipped; files that
     * do not decode are logged and skipped, as the game does.
     */
    public static RecipeManager load(ResourceManager resources, HolderLookup.Provider registries) {
        RegistryOps<JsonElement> ops = registries.createSerializationContext(JsonOps.INSTANCE);
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        Map<ResourceLocation, Resource> files = resources.listResources(DIR, id -> id.getPath().endsWith(".json"));
        files.entrySet().stream().sorted(Map.Entry.comparingByKey(Comparator.comparing(ResourceLocation::toString)))
                .forEach(e -> {
                    String path = e.getKey().getPath();
                    ResourceLocation id = ResourceLocation.fromNamespaceAndPath(e.getKey().getNamespace(),
                            path.substring(DIR.length() + 1, path.length() - ".json".length()));
                    try (Reader in = e.getValue().openAsReader()) {
                        JsonElement json = JsonParser.parseReader(in);
                        if (json.isJsonObject() && !conditionsMet(json.getAsJsonObject())) {
                            return;
                        }
                        DataResult<Recipe<?>> r = Recipe.CODEC.parse(ops, json);
                        r.result().ifPresentOrElse(recipe -> recipes.add(new RecipeHolder<>(id, recipe)),
                                () -> LOGGER.error("Parsing error loading recipe {}: {}", id, r.error().get().message()));
                    } catch (IOException | RuntimeException ex) {
                        LOGGER.error("Parsing error loading recipe {}", id, ex);
                    }
                });
        RecipeManager manager = new RecipeManager();
        manager.replaceRecipes(recipes);
        LOGGER.info("Loaded {} recipes", recipes.size());
        return manager;
    }

    /** NeoForge's "neoforge:conditions": the mod-loaded, not, and, or, true and false conditions. */
    private static boolean conditionsMet(JsonObject json) {
        JsonElement conditions = json.get("neoforge:conditions");
        if (conditions == null || !conditions.isJsonArray()) {
            return true;
        }
        for (JsonElement c : conditions.getAsJsonArray()) {
            if (!test(c)) {
                return false;
            }
        }
        return true;
    }

    private static boolean test(JsonElement c) {
        if (!c.isJsonObject() || !c.getAsJsonObject().has("type")) {
            return false;
        }
        JsonObject o = c.getAsJsonObject();
        return switch (o.get("type").getAsString()) {
            case "neoforge:mod_loaded" -> ModList.get().isLoaded(o.get("modid").getAsString());
            case "neoforge:not" -> !test(o.get("value"));
            case "neoforge:and" -> o.getAsJsonArray("values").asList().stream().allMatch(RecipeManager::test);
            case "neoforge:or" -> o.getAsJsonArray("values").asList().stream().anyMatch(RecipeManager::test);
            case "neoforge:true" -> true;
            // Any other condition type, such as NeoForge's neoforge:item_exists or
            // neoforge:tag_empty, counts as failed here, where NeoForge evaluates it.
            default -> false;
        };
    }

    /** Replaces every recipe with those given. */
    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        Map<RecipeType<?>, List<RecipeHolder<?>>> types = new LinkedHashMap<>();
        Map<ResourceLocation, RecipeHolder<?>> names = new LinkedHashMap<>();
        for (RecipeHolder<?> h : recipes) {
            if (names.put(h.id(), h) != null) {
                throw new IllegalStateException("Duplicate recipe ignored with ID " + h.id());
            }
            types.computeIfAbsent(h.value().getType(), t -> new ArrayList<>()).add(h);
        }
        types.replaceAll((t, l) -> List.copyOf(l));
        this.byType = types;
        this.byName = names;
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return byName.values();
    }

    /** The recipes in the order they are sent to clients (here: by id as loaded). */
    public Collection<RecipeHolder<?>> getOrderedRecipes() {
        return List.copyOf(byName.values());
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(byName.get(id));
    }

    @SuppressWarnings("unchecked")
    private <I extends RecipeInput, T extends Recipe<I>> Collection<RecipeHolder<T>> byType(RecipeType<T> type) {
        return (Collection<RecipeHolder<T>>) (Collection<?>) byType.getOrDefault(type, List.of());
    }

    @SuppressWarnings("unchecked")
    public <T extends Recipe<?>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        return List.copyOf((Collection<RecipeHolder<T>>) (Collection<?>) byType.getOrDefault(type, List.of()));
    }

    /** Every recipe of that type matching the input. */
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getRecipesFor(RecipeType<T> type, I input, Level level) {
        // Returned in load order; the game sorts these by the description id of each recipe's
        // result item.
        return matching(type, input, level).toList();
    }

    private <I extends RecipeInput, T extends Recipe<I>> Stream<RecipeHolder<T>> matching(RecipeType<T> type, I input, Level level) {
        return input.isEmpty() ? Stream.empty() : byType(type).stream().filter(h -> h.value().matches(input, level));
    }

    /** The first recipe of that type matching the input. */
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        return getRecipeFor(type, input, level, (RecipeHolder<T>) null);
    }

    /** The last used recipe if it still matches, else the first recipe matching the input. */
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level,
                                                                                             @Nullable RecipeHolder<T> last) {
        if (input.isEmpty()) {
            return Optional.empty();
        }
        if (last != null && last.value().matches(input, level)) {
            return Optional.of(last);
        }
        return matching(type, input, level).findFirst();
    }

}
