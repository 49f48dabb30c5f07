// Stand-in for Ponder's PonderIndex: the plugins and what they registered.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.createmod.ponder.api.registration.IndexExclusionHelper;
import net.createmod.ponder.api.registration.MultiSceneBuilder;
import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.foundation.registration.PonderSceneRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

/** Plugins are registered when the index is first used after a plugin was added. */
public final class PonderIndex {
    private static final List<PonderPlugin> PLUGINS = new ArrayList<>();
    private static final List<Predicate<ItemLike>> EXCLUSIONS = new ArrayList<>();
    private static final PonderSceneRegistry SCENES = new PonderSceneRegistry();
    private static boolean dirty;

    private PonderIndex() {
    }

    public static synchronized void addPlugin(PonderPlugin plugin) {
        PLUGINS.add(plugin);
        dirty = true;
    }

    /** Runs every plugin's registration again. */
    public static synchronized void registerAll() {
        SCENES.clear();
        EXCLUSIONS.clear();
        for (PonderPlugin plugin : PLUGINS) {
            plugin.registerScenes(helper(plugin.getModId()));
            plugin.indexExclusions(new IndexExclusionHelper() {
                @Override
                public IndexExclusionHelper exclude(Predicate<ItemLike> predicate) {
                    EXCLUSIONS.add(predicate);
                    return this;
                }
            });
        }
        dirty = false;
    }

    /** The scene registry. */
    public static synchronized PonderSceneRegistry getSceneAccess() {
        if (dirty) registerAll();
        return SCENES;
    }

    /** True when a plugin keeps the item out of the index. */
    public static synchronized boolean isExcluded(ItemLike item) {
        if (dirty) registerAll();
        return EXCLUSIONS.stream().anyMatch(p -> p.test(item));
    }

    private static PonderSceneRegistrationHelper<ResourceLocation> helper(String modId) {
        return new PonderSceneRegistrationHelper<>() {
            @Override
            @SafeVarargs
            public final MultiSceneBuilder forComponents(ResourceLocation... components) {
                return new MultiSceneBuilder() {
                    @Override
                    public MultiSceneBuilder addStoryBoard(String schematicPath,
                            net.createmod.ponder.api.registration.PonderStoryBoard storyBoard) {
                        ResourceLocation schematic = ResourceLocation.fromNamespaceAndPath(modId, schematicPath);
                        for (ResourceLocation c : components) SCENES.register(c, schematic, storyBoard);
                        return this;
                    }
                };
            }
        };
    }
}
