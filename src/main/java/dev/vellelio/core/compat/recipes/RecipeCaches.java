/*
 * Keeps other mods' recipe caches in step with the recipe manager after an age swap. flush calls
 * each loaded mod's reset in a fixed order, directly through its API or by reflection, and
 * collects the ids that completed. stale compares each cache with the live recipes, with a freshly
 * built copy, or with itself before and after a rebuild, and returns the differences as text. Both
 * go through run or check, which skip unloaded mods and keep one mod's failure from stopping the
 * rest. The Ars Nouveau, Immersive Petroleum and AE2 checks rebuild the live caches while
 * comparing.
 */
package dev.vellelio.core.compat.recipes;

import blusunrize.immersiveengineering.api.crafting.cache.CachedRecipeList;

import com.simibubi.create.foundation.recipe.RecipeFinder;
import com.simibubi.create.foundation.recipe.trie.RecipeTrieFinder;

import dev.vellelio.core.VellelioCore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mekanism.common.base.TagCache;
import mekanism.common.recipe.MekanismRecipeType;

import net.dries007.tfc.util.Helpers;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

/**
 * Flushes and checks the recipe caches of other mods on an age swap. Each mod is handled only if it is
 * loaded; a failure while flushing is logged and the mod is skipped. Reflective paths look fields and
 * methods up by name.
 */
public final class RecipeCaches {
    private RecipeCaches() {}

    /** Flush every cache of a loaded mod; returns the mod ids that were flushed. */
    public static List<String> flush(MinecraftServer server, RecipeManager recipes) {
        List<String> done = new ArrayList<>();
        ModList mods = ModList.get();
        RegistryAccess access = server.registryAccess();
        // One event is built here and shared by the Immersive Engineering and Mystical Agriculture
        // flushes, both of which take a tags-updated event.
        TagsUpdatedEvent tagsEvent = new TagsUpdatedEvent(access, false, false);
        // A mod id is added to the result only if its flush returns without throwing; the flushes
        // run in the order listed here.
        run(done, mods, "fastsuite", () -> FastSuite.flush(recipes));
        run(done, mods, "mekanism", Mekanism::flush);
        run(done, mods, "create", () -> Create.flush(server));
        // TFC receives both the registry access and the recipe manager to rebuild its reloadable
        // data.
        run(done, mods, "tfc", () -> Tfc.flush(access, recipes));
        run(done, mods, "immersiveengineering", () -> Ie.flush(tagsEvent));
        run(done, mods, "mysticalagriculture", () -> MysticalAgriculture.flush(tagsEvent));
        run(done, mods, "ars_nouveau", () -> ArsNouveau.flush(server, recipes));
        run(done, mods, "immersivepetroleum", () -> ImmersivePetroleum.flush(recipes));
        run(done, mods, "ae2", Ae2::flush);
        run(done, mods, "framedblocks", () -> FramedBlocks.flush(recipes));
        return done;
    }

    /**
     * One line per cache that differs from the live recipes or from a rebuild, each prefixed with the
     * mod id; empty when none does. Some checks rebuild the cache to compare against.
     */
    public static List<String> stale(MinecraftServer server) {
        List<String> out = new ArrayList<>();
        RecipeManager rm = server.getRecipeManager();
        ModList mods = ModList.get();
        check(out, mods, "fastsuite", () -> FastSuite.stale(rm));
        check(out, mods, "ars_nouveau", () -> ArsNouveau.stale(rm));
        check(out, mods, "immersivepetroleum", () -> ImmersivePetroleum.stale(rm));
        // AE2's transform sets are read against the overworld.
        check(out, mods, "ae2", () -> Ae2.stale(server.overworld()));
        check(out, mods, "framedblocks", () -> FramedBlocks.stale(rm));
        return out;
    }

    /** The loaded mods {@link #stale} can check. */
    public static List<String> checkable() {
        ModList mods = ModList.get();
        // Holds the same mod ids that stale checks, so callers can tell which mods a stale call
        // covers.
        return List.of("fastsuite", "ars_nouveau", "immersivepetroleum", "ae2", "framedblocks")
                .stream().filter(mods::isLoaded).toList();
    }

    private static void run(List<String> done, ModList mods, String modId, Flush flush) {
        if (!mods.isLoaded(modId)) {
            return;
        }
        try {
            flush.run();
            done.add(modId);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            VellelioCore.LOGGER.error("Age swap: cannot flush the recipe caches of {}", modId, e);
        }
    }

    private static void check(List<String> out, ModList mods, String modId, Check check) {
        if (!mods.isLoaded(modId)) {
            return;
        }
        try {
            for (String s : check.run()) {
                out.add(modId + ": " + s);
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            // A failure becomes a report line instead of propagating, so the remaining mods are
            // still checked.
            out.add(modId + ": cannot read the cache (" + e + ")");
        }
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        // getDeclaredField and getDeclaredMethod search only owner itself, not its superclasses;
        // setAccessible opens private members.
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Method method(Class<?> owner, String name, Class<?>... params) throws NoSuchMethodException {
        Method m = owner.getDeclaredMethod(name, params);
        m.setAccessible(true);
        return m;
    }

    private static Set<ResourceLocation> ids(Collection<?> holders) {
        Set<ResourceLocation> out = new HashSet<>();
        for (Object h : holders) {
            // Each element must be a RecipeHolder; anything else throws ClassCastException, which
            // run and check catch.
            out.add(((RecipeHolder<?>) h).id());
        }
        return out;
    }

    /**
     * A one-line account of the difference, with sizes and up to two example ids each way; null when
     * the sets are equal.
     */
    private static String diff(String what, Set<ResourceLocation> cached, Set<ResourceLocation> live) {
        if (cached.equals(live)) {
            return null;
        }
        Set<ResourceLocation> extra = new HashSet<>(cached);
        extra.removeAll(live);
        Set<ResourceLocation> missing = new HashSet<>(live);
        missing.removeAll(cached);
        // Example: cached {a, b, c} and live {b, c, d} give "X: cached 3, live 3 (1 no longer
        // live, e.g. [a]; 1 missing, e.g. [d])". The example ids follow HashSet order, so which
        // two appear is arbitrary.
        return what + ": cached " + cached.size() + ", live " + live.size()
                + " (" + extra.size() + " no longer live, e.g. " + extra.stream().limit(2).toList()
                + "; " + missing.size() + " missing, e.g. " + missing.stream().limit(2).toList() + ")";
    }

    /**
     * Lets the flush and check lambdas throw checked reflection exceptions, which Runnable and
     * Supplier cannot do.
     */
    private interface Flush {
        void run() throws ReflectiveOperationException;
    }

    private interface Check {
        List<String> run() throws ReflectiveOperationException;
    }

    private static final class FastSuite {
        static final String AUX = "dev.shadowsoffire.fastsuite.AuxRecipeManager";

        static Map<RecipeType<?>, Object> map(RecipeManager rm) throws ReflectiveOperationException {
            // Walks up from the manager's runtime class, stopping before RecipeManager, and
            // matches the class by name. It returns null if the live manager is neither that class
            // nor a subclass of it.
            for (Class<?> c = rm.getClass(); c != null && c != RecipeManager.class; c = c.getSuperclass()) {
                if (c.getName().equals(AUX)) {
                    return (Map<RecipeType<?>, Object>) field(c, "cachedRecipeListMap").get(rm);
                }
            }
            return null;
        }

        /** Empties the map in place rather than reassigning the field. */
        static void flush(RecipeManager rm) throws ReflectiveOperationException {
            Map<RecipeType<?>, Object> map = map(rm);
            if (map == null) {
                return;
            }
            // Clears under the map's own monitor, the same one stale holds while copying it.
            synchronized (map) {
                map.clear();
            }
        }

        static List<String> stale(RecipeManager rm) throws ReflectiveOperationException {
            Map<RecipeType<?>, Object> map = map(rm);
            if (map == null) {
                return List.of("the live recipe manager is " + rm.getClass().getName() + ", not FastSuite's");
            }
            Map<RecipeType<?>, Object> copy;
            synchronized (map) {
                // Copied under the lock and then read outside it, so the reflective reads below do
                // not hold the map's monitor.
                copy = new LinkedHashMap<>(map);
            }
            List<String> out = new ArrayList<>();
            for (var e : copy.entrySet()) {
                Object list = e.getValue();
                Class<?> c = list.getClass();
                // A type's cached ids are the union of its serialRecipes and parallelRecipes
                // lists, compared with the live recipes of that type; types with no map entry are
                // not checked.
                Set<ResourceLocation> cached = ids((Collection<?>) field(c, "serialRecipes").get(list));
                cached.addAll(ids((Collection<?>) field(c, "parallelRecipes").get(list)));
                Set<ResourceLocation> live = ids(rm.getAllRecipesFor(e.getKey()));
                String d = diff(String.valueOf(e.getKey()), cached, live);
                if (d != null) {
                    out.add(d);
                }
            }
            return out;
        }
    }

    private static final class Mekanism {
        static void flush() {
            MekanismRecipeType.clearCache();
            TagCache.resetTagCaches();
        }
    }

    private static final class Create {
        static void flush(MinecraftServer server) {
            // Both Create finders are reset by calling their reload listeners with the server's
            // resource manager.
            RecipeFinder.LISTENER.onResourceManagerReload(server.getResourceManager());
            RecipeTrieFinder.LISTENER.onResourceManagerReload(server.getResourceManager());
        }
    }

    private static final class Tfc {
        static void flush(RegistryAccess access, RecipeManager recipes) {
            Helpers.updateReloadableData(access, recipes);
        }
    }

    private static final class Ie {
        static void flush(TagsUpdatedEvent event) {
            CachedRecipeList.onTagsUpdated(event);
        }
    }

    private static final class MysticalAgriculture {
        static void flush(TagsUpdatedEvent event) throws ReflectiveOperationException {
            Class<?> cls = Class.forName("com.blakebr0.mysticalagriculture.util.RecipeIngredientCache");
            // Only public members are used, so getField and getMethod find them without any
            // setAccessible call.
            Object cache = cls.getField("INSTANCE").get(null);
            cls.getMethod("onTagsUpdated", TagsUpdatedEvent.class).invoke(cache, event);
        }
    }

    private static final class ArsNouveau {
        static final String PKG = "com.hollingsworth.arsnouveau.api.registry.";

        /** Reloads Ars Nouveau's recipe registries through their static reload methods, looked up by name. */
        static void flush(MinecraftServer server, RecipeManager rm) throws ReflectiveOperationException {
            // Each registry class is loaded by name and its public static reload method is called
            // with the recipe manager, plus the registry access or the server where its signature
            // requires it.
            Class.forName(PKG + "GenericRecipeRegistry").getMethod("reloadAll", RecipeManager.class).invoke(null, rm);
            Class.forName(PKG + "CasterTomeRegistry").getMethod("reloadTomeData", RecipeManager.class, RegistryAccess.class)
                    .invoke(null, rm, server.registryAccess());
            Class.forName(PKG + "BuddingConversionRegistry").getMethod("reloadBuddingConversionRecipes", RecipeManager.class)
                    .invoke(null, rm);
            Class.forName(PKG + "AlakarkinosConversionRegistry").getMethod("reloadAlakarkinosRecipes", RecipeManager.class, MinecraftServer.class)
                    .invoke(null, rm, server);
            Class.forName(PKG + "ScryRitualRegistry").getMethod("reloadScryRitualRecipes", RecipeManager.class)
                    .invoke(null, rm);
        }

        /**
         * Reloads each generic recipe registry and compares the recipe ids held in its public collection
         * fields before and after.
         */
        static List<String> stale(RecipeManager rm) throws ReflectiveOperationException {
            Class<?> cls = Class.forName(PKG + "GenericRecipeRegistry");
            List<String> out = new ArrayList<>();
            for (Object reg : (List<?>) cls.getField("REGISTRIES").get(null)) {
                // Methods resolved with getMethod on the registry class are invoked on each
                // element of REGISTRIES.
                Object type = cls.getMethod("getType").invoke(reg);
                Set<ResourceLocation> before = held(reg);
                // This reload changes the live registry, so the check itself refreshes it; any
                // difference means the registry was out of date before the call.
                cls.getMethod("reload", RecipeManager.class).invoke(reg, rm);
                String d = diff(String.valueOf(type), before, held(reg));
                if (d != null) {
                    out.add(d);
                }
            }
            return out;
        }

        private static Set<ResourceLocation> held(Object reg) throws IllegalAccessException {
            Set<ResourceLocation> out = new HashSet<>();
            // getFields returns public fields, inherited ones included; static and non-Collection
            // fields are skipped, and elements that are not RecipeHolders are ignored.
            for (Field f : reg.getClass().getFields()) {
                if (Modifier.isStatic(f.getModifiers()) || !Collection.class.isAssignableFrom(f.getType())) {
                    continue;
                }
                for (Object o : (Collection<?>) f.get(reg)) {
                    if (o instanceof RecipeHolder<?> h) {
                        out.add(h.id());
                    }
                }
            }
            return out;
        }
    }

    private static final class ImmersivePetroleum {
        static final String PKG = "flaxbeard.immersivepetroleum.";
        /**
         * Each row holds a class name relative to PKG and the name of that class's static map
         * field, whose keys are the cached ids.
         */
        static final String[][] MAPS = {
                {"api.crafting.DistillationTowerRecipe", "recipes"},
                {"api.crafting.CokerUnitRecipe", "recipes"},
                {"api.crafting.HighPressureRefineryRecipe", "recipes"},
                {"api.reservoir.ReservoirType", "map"},
        };

        static void flush(RecipeManager rm) throws ReflectiveOperationException {
            // method() looks lists up as a declared member and makes it accessible, so its access
            // modifier does not matter.
            method(Class.forName(PKG + "common.crafting.RecipeReloadListener"), "lists", RecipeManager.class).invoke(null, rm);
        }

        static List<String> stale(RecipeManager rm) throws ReflectiveOperationException {
            // The keys are snapshotted, rebuilt through flush, then snapshotted again. keys copies
            // them into new sets so the rebuild cannot alter the first snapshot, and row i of
            // before and after matches MAPS[i].
            List<Set<ResourceLocation>> before = keys();
            flush(rm);
            List<Set<ResourceLocation>> after = keys();
            List<String> out = new ArrayList<>();
            for (int i = 0; i < MAPS.length; i++) {
                // Labels each map by its simple class name, e.g. api.reservoir.ReservoirType
                // becomes ReservoirType.
                String d = diff(MAPS[i][0].substring(MAPS[i][0].lastIndexOf('.') + 1), before.get(i), after.get(i));
                if (d != null) {
                    out.add(d);
                }
            }
            return out;
        }

        private static List<Set<ResourceLocation>> keys() throws ReflectiveOperationException {
            List<Set<ResourceLocation>> out = new ArrayList<>();
            for (String[] m : MAPS) {
                Set<ResourceLocation> have = new HashSet<>();
                for (Object k : ((Map<?, ?>) field(Class.forName(PKG + m[0]), m[1]).get(null)).keySet()) {
                    have.add((ResourceLocation) k);
                }
                out.add(have);
            }
            return out;
        }
    }

    private static final class Ae2 {
        static final String LOGIC = "appeng.recipes.transform.TransformLogic";

        static void flush() throws ReflectiveOperationException {
            method(Class.forName(LOGIC), "clearCache").invoke(null);
        }

        static List<String> stale(ServerLevel level) throws ReflectiveOperationException {
            // Follows the same before, flush, after pattern as Immersive Petroleum. The three
            // labels line up with the order in which sets returns its sets, and only sizes are
            // reported.
            List<Set<?>> before = sets(level);
            flush();
            List<Set<?>> after = sets(level);
            String[] what = {"items that transform in water", "items that transform in any fluid", "items that transform in explosions"};
            List<String> out = new ArrayList<>();
            for (int i = 0; i < what.length; i++) {
                if (!before.get(i).equals(after.get(i))) {
                    out.add(what[i] + ": cached " + before.get(i).size() + ", rebuilt " + after.get(i).size());
                }
            }
            return out;
        }

        /** Copies, so a later flush cannot change the sets taken before it. */
        private static List<Set<?>> sets(ServerLevel level) throws ReflectiveOperationException {
            Class<?> logic = Class.forName(LOGIC);
            Class<?> lvl = Level.class;
            return List.of(
                    Set.copyOf((Set<?>) method(logic, "getTransformableItems", lvl, Fluid.class)
                            .invoke(null, level, Fluids.WATER)),
                    Set.copyOf((Set<?>) method(logic, "getTransformableItemsAnyFluid", lvl).invoke(null, level)),
                    Set.copyOf((Set<?>) method(logic, "getTransformableItemsExplosion", lvl).invoke(null, level)));
        }
    }

    private static final class FramedBlocks {
        static final String CACHE = "xfacthd.framedblocks.common.crafting.FramingSawRecipeCache";

        /**
         * Updates the instance returned by get(false) in place from the recipe manager.
         */
        static void flush(RecipeManager rm) throws ReflectiveOperationException {
            Class<?> cls = Class.forName(CACHE);
            Object server = cls.getMethod("get", boolean.class).invoke(null, false);
            cls.getMethod("update", RecipeManager.class).invoke(server, rm);
        }

        static List<String> stale(RecipeManager rm) throws ReflectiveOperationException {
            Class<?> cls = Class.forName(CACHE);
            Object server = cls.getMethod("get", boolean.class).invoke(null, false);
            // A new cache is built with the public no-argument constructor and updated from the
            // same manager, so this check compares against it and leaves the existing instance as
            // it was.
            Object fresh = cls.getConstructor().newInstance();
            cls.getMethod("update", RecipeManager.class).invoke(fresh, rm);
            var recipes = cls.getMethod("getRecipes");
            String d = diff("framing saw", ids((Collection<?>) recipes.invoke(server)), ids((Collection<?>) recipes.invoke(fresh)));
            return d == null ? List.of() : List.of(d);
        }
    }
}
