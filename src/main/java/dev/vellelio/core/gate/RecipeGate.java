package dev.vellelio.core.gate;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.age.AgeIndex;
import dev.vellelio.core.age.AgeService;
import dev.vellelio.core.age.AgeSnapshot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * The recipe gate: on every datapack load it keeps every recipe in a {@link RecipeMaster},
 * classified by Age, and leaves live in the recipe manager only the recipes of the unlocked
 * Ages. An Age swap applies another snapshot to the same master.
 */
public final class RecipeGate {

    /** What one application changed: recipe counts before and after, and the live list set. */
    public record Applied(int before, int after, int added, int removed, int master, int foreign,
                          List<RecipeHolder<?>> live) {}

    private record Built(RecipeManager manager, RecipeMaster master) {}

    @Nullable
    private static volatile Built built;

    private RecipeGate() {}

    public static void register(IEventBus bus) {
        // After AgeService's listener, so the Age index reads the tags just bound.
        bus.addListener(EventPriority.LOW, RecipeGate::onTagsUpdated);
        bus.addListener(RecipeGate::onServerStarting);
    }

    /** Tags of a reload are bound; the server exists only on a reload, not on the first load. */
    private static void onTagsUpdated(TagsUpdatedEvent event) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (event.getUpdateCause() == TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD && server != null) {
            load(server);
        }
    }

    private static void onServerStarting(ServerStartingEvent event) {
        if (master(event.getServer().getRecipeManager()) == null) {
            load(event.getServer());
        }
    }

    /** The master of this recipe manager; null when the gate failed on the last datapack load. */
    @Nullable
    public static RecipeMaster master(RecipeManager manager) {
        Built b = built;
        return b != null && b.manager() == manager ? b.master() : null;
    }

    /**
     * Sets the manager's recipes to the snapshot's live ones; recipes unknown to the master
     * stay. Null when the manager has no master.
     */
    @Nullable
    public static Applied apply(RecipeManager manager, AgeSnapshot snap) {
        RecipeMaster m = master(manager);
        if (m == null) return null;
        Collection<RecipeHolder<?>> current = manager.getRecipes();
        Set<ResourceLocation> known = m.ids();
        List<RecipeHolder<?>> live = new ArrayList<>(m.live(snap));
        int foreign = 0;
        for (RecipeHolder<?> h : current) {
            if (!known.contains(h.id())) {
                live.add(h);
                foreign++;
            }
        }
        Set<ResourceLocation> before = ids(current);
        Set<ResourceLocation> after = ids(live);
        int added = (int) after.stream().filter(id -> !before.contains(id)).count();
        int removed = (int) before.stream().filter(id -> !after.contains(id)).count();
        manager.replaceRecipes(live);
        return new Applied(current.size(), live.size(), added, removed, m.size(), foreign, List.copyOf(live));
    }

    /** Whether the manager holds exactly these recipes. */
    public static boolean sameRecipes(RecipeManager manager, List<RecipeHolder<?>> recipes) {
        Collection<RecipeHolder<?>> now = manager.getRecipes();
        return now.size() == recipes.size() && ids(now).equals(ids(recipes));
    }

    /** Builds the master of the server's freshly loaded recipes and applies the world's Ages. */
    static void load(MinecraftServer server) {
        long t0 = System.nanoTime();
        RecipeManager manager = server.getRecipeManager();
        built = null;
        try {
            RecipeMaster m = build(manager.getRecipes(), server.registryAccess());
            built = new Built(manager, m);
            AgeSnapshot snap = AgeService.snapshotForReload();
            apply(manager, snap);
            GateReport report = m.report(snap, (System.nanoTime() - t0) / 1_000_000L);
            VellelioCore.LOGGER.info(report.summary());
            report.lines().forEach(l -> VellelioCore.LOGGER.debug("  {}", l));
        } catch (RuntimeException | LinkageError ex) {
            built = null;
            VellelioCore.LOGGER.error("Recipe gate failed on this datapack load; every recipe stays live", ex);
        }
    }

    private static RecipeMaster build(Collection<RecipeHolder<?>> recipes, HolderLookup.Provider registries) {
        RecipeMarkers.Snapshot markers = RecipeMarkers.drain();
        AgeIndex index = AgeIndex.current();
        boolean misconfigured = index.items().isEmpty() && index.disabledItems().isEmpty();
        String tagSource = "#vellelio:age_items/<age> (" + index.items().size() + " items), "
                + "#vellelio:age_items/disabled (" + index.disabledItems().size() + ")";
        List<String> notes = new ArrayList<>(markers.errors());
        if (misconfigured) notes.add("no item is in an Age tag: recipes are gated by their markers alone");
        RecipeMaster m = new RecipeMaster(GateRules.Settings.DEFAULT, tagSource, misconfigured, notes);
        for (RecipeHolder<?> h : recipes) {
            Recipe<?> recipe = h.value();
            String id = h.id().toString();
            String type = String.valueOf(BuiltInRegistries.RECIPE_TYPE.getKey(recipe.getType()));
            String serializer = String.valueOf(BuiltInRegistries.RECIPE_SERIALIZER.getKey(recipe.getSerializer()));
            OutputSink sink = new OutputSink();
            try {
                sink.accept(recipe.getResultItem(registries));
            } catch (Exception ex) {
                m.error(id, "outputs not read: " + ex);
            }
            m.add(new RecipeMaster.Entry(h, type, serializer, String.join(",", sink.ids()),
                    GateRules.classify(id, type, sink.ids(), markers, index), false));
        }
        return m;
    }

    private static Set<ResourceLocation> ids(Collection<RecipeHolder<?>> recipes) {
        Set<ResourceLocation> out = new HashSet<>(recipes.size() * 2);
        for (RecipeHolder<?> h : recipes) out.add(h.id());
        return out;
    }
}
