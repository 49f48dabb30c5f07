package dev.vellelio.core.client.immersion;

import com.enviouse.progressivestages.client.ClientStageCache;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.immersion.EmiAgeView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

/**
 * The client's answer to "what is at Age X", as an {@link EmiAgeView}:
 * <ul>
 *   <li><b>stages</b> — the ProgressiveStages client cache when that mod is
 *       loaded, else every age at or below the current Age status.</li>
 *   <li><b>tags</b> — {@code vellelio:age_items/<age>} and
 *       {@code vellelio:age_fluids/<age>}.</li>
 *   <li><b>namespaces</b> — {@code age_namespaces.json}; empty if missing
 *       or unreadable.</li>
 * </ul>
 *
 * <p>Memoized behind the stages, the tag generation and the namespace map,
 * so it is rebuilt only when one of them changes.</p>
 */
public final class ClientAgeView {

    static final ResourceLocation NAMESPACES_FILE =
            ResourceLocation.fromNamespaceAndPath("vellelio", "age_namespaces.json");
    private static final String ITEM_PREFIX = "age_items/";
    private static final String FLUID_PREFIX = "age_fluids/";

    /**
     * Volatile so current() sees the map last written by the reload listener.
     */
    private volatile static Map<String, AgeId> namespaces = Map.of();
    /** Bumped whenever the server sends tags to this client. */
    private volatile static int tagGeneration;

    /**
     * cached and cachedKey are read and written only under the class lock, in current() and on
     * logout.
     */
    private static EmiAgeView cached;
    private static Object cachedKey;

    private ClientAgeView() {
    }

    public static synchronized EmiAgeView current() {
        Collection<String> stages = stagePaths();
        // The stages go in as a set, so their order and duplicates do not force a rebuild. The key
        // compares by equals.
        Object key = List.of(Set.copyOf(stages), tagGeneration, namespaces);
        if (cached == null || !key.equals(cachedKey)) {
            long t0 = System.nanoTime();
            // Both tag maps are rebuilt from the registries on every rebuild, not kept between
            // builds.
            cached = EmiAgeView.build(
                    stages, namespaces,
                    BuiltInRegistries.ITEM,
                    i -> BuiltInRegistries.ITEM.getKey(i).toString(),
                    tagAges(BuiltInRegistries.ITEM, Registries.ITEM, ITEM_PREFIX)::get,
                    BuiltInRegistries.FLUID,
                    f -> BuiltInRegistries.FLUID.getKey(f).toString(),
                    tagAges(BuiltInRegistries.FLUID, Registries.FLUID, FLUID_PREFIX)::get);
            cachedKey = key;
            VellelioCore.LOGGER.debug("Client Age view {} built in {} ms",
                    cached.summary(), (System.nanoTime() - t0) / 1_000_000);
        }
        return cached;
    }

    public static boolean itemLocked(Item item) {
        return current().itemLocked(item);
    }

    /** Namespace → age, as read from {@link #NAMESPACES_FILE}. */
    public static Map<String, AgeId> namespaces() {
        return namespaces;
    }

    private static Collection<String> stagePaths() {
        // ProgressiveStages is asked only when that mod is loaded. A LinkageError from a missing
        // or changed class falls back to the Age status like any runtime failure.
        if (ModList.get().isLoaded("progressivestages")) {
            try {
                return PsStages.paths();
            } catch (RuntimeException | LinkageError e) {
                // Fall through to the derivation from the Age status.
                VellelioCore.LOGGER.warn(
                        "Client Age view: cannot read the ProgressiveStages stages ({}), "
                                + "using the Age status", e.toString());
            }
        }
        List<String> out = new ArrayList<>();
        AgeId current = ClientAgeStatus.get().age();
        // Every age up to and including the current one, in AgeId.all() order. With the third age
        // current, that gives the first three ids. Before any status, the unknown status's age is
        // used.
        for (AgeId age : AgeId.all()) {
            if (age.ordinal() <= current.ordinal()) out.add(age.id());
        }
        return out;
    }

    /** Maps every entry of the {@code vellelio:<prefix><age>} tags to its
     *  age; the first age listing an entry wins. No such tags → empty map. */
    private static <T> Map<T, String> tagAges(
            net.minecraft.core.Registry<T> registry,
            net.minecraft.resources.ResourceKey<? extends net.minecraft.core.Registry<T>> key,
            String prefix) {
        // Registry entries are matched by identity, not equals.
        Map<T, String> out = new IdentityHashMap<>();
        List<String> ages = new ArrayList<>();
        for (AgeId a : AgeId.all()) ages.add(a.id());
        // The "disabled" tag overrides any age an entry already got.
        ages.add("disabled");
        for (String age : ages) {
            var tag = TagKey.create(key, ResourceLocation.fromNamespaceAndPath("vellelio", prefix + age));
            registry.getTag(tag).ifPresent(set -> {
                for (Holder<T> h : set) {
                    if ("disabled".equals(age)) {
                        out.put(h.value(), age);
                        continue;
                    }
                    // An entry listed under several ages keeps the first age in AgeId.all() order.
                    out.putIfAbsent(h.value(), age);
                }
            });
        }
        return out;
    }

    /** The namespace table as the resource manager has it; empty when the
     *  file is missing or cannot be read. */
    static Map<String, AgeId> readNamespaces(ResourceManager rm) {
        Optional<Resource> res = rm.getResource(NAMESPACES_FILE);
        if (res.isEmpty()) {
            // Without the table nothing is hidden by mod, only by item.
            VellelioCore.LOGGER.warn(
                    "{} is missing: the recipe viewer hides locked items, but not locked mods' categories",
                    NAMESPACES_FILE);
            return Map.of();
        }
        try (var reader = res.get().openAsReader()) {
            // Any failure while opening or parsing the file, including malformed JSON, ends in the
            // catch below and gives an empty table.
            return Map.copyOf(
                    EmiAgeView.parseNamespaces(com.google.gson.JsonParser.parseReader(reader)));
        } catch (Exception e) {
            VellelioCore.LOGGER.warn("Cannot read {}: {}", NAMESPACES_FILE, e.toString());
            return Map.of();
        }
    }

    /** The optional bridge: PS's namespaced stages as bare paths — the shape
     *  EmiAgeView speaks. */
    private static final class PsStages {
        static Collection<String> paths() {
            List<String> out = new ArrayList<>();
            for (var id : ClientStageCache.getStages()) out.add(id.getPath());
            return out;
        }
    }

    @EventBusSubscriber(modid = "vellelio", value = Dist.CLIENT)
    public static final class ModEvents {

        private ModEvents() {
        }

        @SubscribeEvent
        public static void reloadListeners(RegisterClientReloadListenersEvent event) {
            // This runs on every client resource reload and replaces the whole namespace table.
            event.registerReloadListener((ResourceManagerReloadListener)
                    rm -> namespaces = readNamespaces(rm));
        }
    }

    @EventBusSubscriber(modid = "vellelio", value = Dist.CLIENT)
    public static final class GameEvents {

        private GameEvents() {
        }

        @SubscribeEvent
        public static void tags(TagsUpdatedEvent event) {
            // Only tags sent by the server bump the generation. Other update causes leave the
            // cached view as it is.
            if (event.getUpdateCause() == TagsUpdatedEvent.UpdateCause.CLIENT_PACKET_RECEIVED) {
                tagGeneration++;
            }
        }

        @SubscribeEvent
        public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
            // Taken under the class lock so a current() running at the same time cannot store a
            // view built for the old server.
            synchronized (ClientAgeView.class) {
                cached = null;
                cachedKey = null;
            }
        }
    }
}
