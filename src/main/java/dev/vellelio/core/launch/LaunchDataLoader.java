/*
 * Loads the launch JSON files on a data reload but parses them only at the server's next tag
 * update, because checking a module's returns needs item tags and Ages. apply just stashes a copy
 * of the files in pending. onTagsUpdated takes that copy once and replaces current with what build
 * returns. build sorts the files into fuel and module maps, hands them to LaunchData.parse with
 * LOOKUP, and logs every rejection, every skip and a one-line summary. LOOKUP answers the
 * registered, forbidden and age questions against the built-in item registry.
 */
package dev.vellelio.core.launch;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.age.AgeIndex;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

/**
 * The data-pack contract of launch:
 * {@code data/<namespace>/vellelio_launch/}, {@code fuel.json} being the
 * probe's fuel and {@code module/<item>.json} the modules.
 *
 * <p>Validation needs item tags and ages from {@link AgeIndex}, so the
 * loaded files are only parsed on the server's tag update after a reload,
 * which then replaces {@link #current()}.</p>
 */
public final class LaunchDataLoader extends SimpleJsonResourceReloadListener {
    public static final String FOLDER = "vellelio_launch";

    private static final TagKey<Item> ORES = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("c", "ores"));
    private static final TagKey<Item> RAW = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("c", "raw_materials"));

    /**
     * Starts as EMPTY, so until the first build finishes valid() is false and steps() falls back
     * to the default throttle; volatile so readers on any thread see each replacement.
     */
    private static volatile LaunchData current = LaunchData.EMPTY;
    /**
     * Files from the last reload that are waiting for a server-data tag update, or null when
     * nothing is waiting.
     */
    private static volatile Map<ResourceLocation, JsonElement> pending;

    public LaunchDataLoader() {
        super(new Gson(), FOLDER);
    }

    public static LaunchData current() {
        return current;
    }

    /** Replaces the current data directly, without a reload. */
    public static void set(LaunchData data) {
        // A reload that is still pending will overwrite this value at the next server-data tag
        // update.
        current = data;
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager rm, ProfilerFiller profiler) {
        // Only stores the files; validating them needs tags and Ages, and onTagsUpdated waits for
        // those.
        pending = Map.copyOf(files);
    }

    static void onTagsUpdated(TagsUpdatedEvent event) {
        // Tag updates with any other cause are ignored, so only the server's own data load
        // triggers a rebuild.
        if (event.getUpdateCause() != TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD) return;
        Map<ResourceLocation, JsonElement> files = pending;
        if (files == null) return;
        // Clearing pending means each reload is built at most once; a later tag update with no new
        // reload leaves current as it is.
        pending = null;
        current = build(files);
    }

    public static LaunchData build(Map<ResourceLocation, JsonElement> files) {
        Map<String, JsonElement> fuel = new HashMap<>();
        Map<String, JsonElement> modules = new HashMap<>();
        files.forEach((id, json) -> {
            // Example: fuel.json in namespace foo has path "fuel" and is keyed "foo:fuel", and
            // module/probe.json becomes "foo:module/probe"; files with any other path are dropped
            // without a log line.
            if (id.getPath().equals("fuel")) {
                fuel.put(id.getNamespace() + ":fuel", json);
            } else if (id.getPath().startsWith("module/")) {
                modules.put(id.toString(), json);
            }
        });
        LaunchData data = LaunchData.parse(fuel, modules, LOOKUP);
        data.errors().forEach(e -> VellelioCore.LOGGER.error("Launch data rejected: {}", e));
        data.skipped().forEach(s -> VellelioCore.LOGGER.info("Launch data skipped: {}", s));
        VellelioCore.LOGGER.info("Launch data: fuel {}, modules {}",
                data.fuel().map(f -> "#" + f.fluidTag() + " " + f.launchMb() + " mB, "
                        + f.throttle().size() + " steps").orElse("missing"),
                data.modules().keySet());
        return data;
    }

    private static Optional<Item> item(String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        // tryParse gives null for a malformed id, so such an id reads as absent instead of
        // throwing.
        return rl == null ? Optional.empty() : BuiltInRegistries.ITEM.getOptional(rl);
    }

    static final LaunchData.Lookup LOOKUP = new LaunchData.Lookup() {
        @Override
        public boolean registered(String id) {
            return item(id).isPresent();
        }

        @Override
        public String forbidden(String id) {
            // Checks run in a fixed order (namespace, #c:ores, #c:raw_materials, then block tags),
            // and the first match supplies the reason; an unregistered id gets null here and is
            // refused afterwards by registered().
            String ns = LaunchData.forbiddenNamespace(id);
            if (ns != null) return ns;
            Optional<Item> it = item(id);
            if (it.isEmpty()) return null;
            Holder<Item> h = it.get().builtInRegistryHolder();
            if (h.is(ORES)) return "in #c:ores";
            if (h.is(RAW)) return "in #c:raw_materials";
            // A block item is refused when its block carries any tag in the vellelio namespace
            // whose path starts with age_blocks/, and the message names that tag.
            if (it.get() instanceof BlockItem bi) {
                var bh = bi.getBlock().builtInRegistryHolder();
                for (TagKey<Block> tag : bh.tags().toList()) {
                    var t = tag.location();
                    if (t.getNamespace().equals("vellelio") && t.getPath().startsWith("age_blocks/")) {
                        return "in #" + t;
                    }
                }
            }
            return null;
        }

        @Override
        public AgeId age(String id) {
            // Null for an unregistered id, and LaunchData.parseModule treats a null Age as no
            // limit on the return.
            return item(id).map(i -> AgeIndex.current().ageOf(i)).orElse(null);
        }
    };
}
