// Stand-in for EMI's EmiReloadManager: runs the @EmiEntrypoint plugins and keeps what they registered.
package dev.emi.emi.runtime;

import dev.emi.emi.api.EmiInitRegistry;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.recipe.EmiRecipeManager;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.registry.EmiStackList;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EMI's reload: on its own thread, as in EMI, {@link #isLoaded()} is false until it is done. Plugins
 * are the classes annotated {@code @EmiEntrypoint} in the mods' classpath roots; the stacks are every
 * registered item and fluid; recipes come from the plugins over the running server's recipes.
 */
public final class EmiReloadManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("EMI");
    private static final String ENTRYPOINT = "Ldev/emi/emi/api/EmiEntrypoint;";

    private static volatile boolean loaded;
    private static volatile Recipes recipes = new Recipes();
    private static volatile Thread reloader;

    private EmiReloadManager() {
    }

    /** True once a reload has finished (and none is running). */
    public static boolean isLoaded() {
        return loaded;
    }

    /** Starts a full reload. */
    public static synchronized void reload() {
        loaded = false;
        Thread t = new Thread(EmiReloadManager::run, "EMI Reloader");
        t.setDaemon(true);
        reloader = t;
        t.start();
    }

    /** Waits up to that long for a reload under way to finish (the host gives it the time its ticks stand for). */
    public static void awaitLoaded(long millis) {
        Thread t = reloader;
        try {
            if (t != null) {
                t.join(millis);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Tags changed: EMI reloads everything. */
    public static void reloadTags() {
        reload();
    }

    /** The recipes of the last reload. */
    public static EmiRecipeManager recipes() {
        return recipes;
    }

    private static synchronized void run() {
        try {
            List<EmiStack> all = new ArrayList<>();
            for (Item item : BuiltInRegistries.ITEM) all.add(EmiStack.of(item));
            for (Fluid fluid : BuiltInRegistries.FLUID) all.add(EmiStack.of(fluid));
            List<EmiPlugin> plugins = plugins();
            List<Predicate<EmiStack>> disabled = new ArrayList<>();
            EmiInitRegistry init = disabled::add;
            for (EmiPlugin p : plugins) p.initialize(init);
            EmiStackList.stacks = List.copyOf(all);
            EmiStackList.filteredStacks = all.stream().filter(s -> disabled.stream().noneMatch(d -> d.test(s))).toList();
            Recipes r = new Recipes();
            for (EmiPlugin p : plugins) p.register(r);
            r.applyRemovals();
            recipes = r;
        } catch (RuntimeException | LinkageError e) {
            LOGGER.error("EMI reload failed", e);
        } finally {
            loaded = true;
        }
    }

    /** Constructs every class annotated {@code @EmiEntrypoint} found beside a mods.toml. */
    private static List<EmiPlugin> plugins() {
        List<EmiPlugin> out = new ArrayList<>();
        try {
            for (URL url : Collections.list(EmiReloadManager.class.getClassLoader()
                    .getResources("META-INF/neoforge.mods.toml"))) {
                // Only classpath roots on the file system are scanned, so a plugin packed inside a
                // jar is never found here, unlike EMI, which takes its entrypoints from the
                // loader's scan data of every mod.
                if (!"file".equals(url.getProtocol())) continue;
                Path root = Path.of(url.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                        String name = entrypoint(Files.readAllBytes(f));
                        if (name != null) {
                            out.add((EmiPlugin) Class.forName(name).getDeclaredConstructor().newInstance());
                        }
                    }
                }
            }
        } catch (IOException | ReflectiveOperationException | java.net.URISyntaxException e) {
            LOGGER.error("EMI: cannot load the plugins", e);
        }
        return out;
    }

    private static String entrypoint(byte[] bytes) {
        String[] found = new String[2];
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public void visit(int v, int a, String n, String s, String sup, String[] i) {
                found[0] = n.replace('/', '.');
            }

            @Override
            public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                if (ENTRYPOINT.equals(desc)) found[1] = found[0];
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return found[1];
    }

    /** The registry the plugins fill, kept afterwards as the recipe manager. */
    private static final class Recipes implements EmiRegistry, EmiRecipeManager {
        private final Map<EmiRecipeCategory, List<EmiRecipe>> byCategory = new LinkedHashMap<>();
        private final Map<EmiRecipeCategory, List<EmiIngredient>> workstations = new LinkedHashMap<>();
        private final List<Predicate<EmiRecipe>> removals = new ArrayList<>();

        @Override
        public RecipeManager getRecipeManager() {
            // The running server's recipe manager is returned, and this fails when no server is
            // running; EMI's registry gives the client world's recipe manager instead.
            return ServerLifecycleHooks.getCurrentServer().getRecipeManager();
        }

        @Override
        public void addCategory(EmiRecipeCategory category) {
            byCategory.computeIfAbsent(category, c -> new ArrayList<>());
            workstations.computeIfAbsent(category, c -> new ArrayList<>());
        }

        @Override
        public void addWorkstation(EmiRecipeCategory category, EmiIngredient workstation) {
            workstations.computeIfAbsent(category, c -> new ArrayList<>()).add(workstation);
        }

        @Override
        public void addRecipe(EmiRecipe recipe) {
            byCategory.computeIfAbsent(recipe.getCategory(), c -> new ArrayList<>()).add(recipe);
        }

        @Override
        public void removeRecipes(Predicate<EmiRecipe> predicate) {
            removals.add(predicate);
        }

        void applyRemovals() {
            for (List<EmiRecipe> list : byCategory.values()) {
                list.removeIf(r -> removals.stream().anyMatch(p -> p.test(r)));
            }
        }

        @Override
        public List<EmiRecipeCategory> getCategories() {
            return List.copyOf(byCategory.keySet());
        }

        @Override
        public List<EmiRecipe> getRecipes(EmiRecipeCategory category) {
            return List.copyOf(byCategory.getOrDefault(category, List.of()));
        }

        @Override
        public List<EmiIngredient> getWorkstations(EmiRecipeCategory category) {
            return List.copyOf(workstations.getOrDefault(category, List.of()));
        }
    }
}
