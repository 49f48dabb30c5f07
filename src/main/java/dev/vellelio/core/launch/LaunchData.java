package dev.vellelio.core.launch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.vellelio.core.age.AgeId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

/**
 * Everything the launch data pack says: {@code fuel.json} names the
 * probe's propellant and its throttle steps, and each module file names
 * a module item, its Age, its flight work and what it brings back.
 *
 * <p>A module's return must be a registered item, never an
 * {@code ad_astra:} item and never ore ({@code #c:ores},
 * {@code #c:raw_materials}, the {@code vellelio:age_blocks/*} tags), and a
 * return from a later Age than the module's is refused. Problems are
 * gathered into {@code errors} instead of thrown, so one bad file does not
 * stop the clean ones and the rejection names the file.</p>
 *
 * <p>All registry lookups come through the {@link Lookup} interface.</p>
 */
public record LaunchData(Optional<Fuel> fuel, Map<String, Module> modules,
                         List<String> errors, List<String> skipped) {
    /**
     * No fuel here, so valid() stays false until a pack supplies a fuel file that parses.
     */
    public static final LaunchData EMPTY = new LaunchData(
            Optional.empty(), Map.of(), List.of(), List.of());

    /** The propellant's fluid tag, the mB one launch takes, and the throttle steps. */
    public record Fuel(String fluidTag, int launchMb, List<LaunchRules.Step> throttle) {}

    public record Return(String item, int count) {}

    public record Module(String file, String module, AgeId age, int flightWork, List<Return> returns) {}

    /** What is known on the server - registry lookups, all indirected. */
    public interface Lookup {
        boolean registered(String id);

        /** null, or why a probe must never bring this item home. */
        String forbidden(String id);

        AgeId age(String id);
    }

    /**
     * Upper bound for flight_work; a module file asking for more is rejected.
     */
    public static final int MAX_WORK = 10_000_000;

    /**
     * Only the fuel decides validity; a pack with fuel and no modules is still valid.
     */
    public boolean valid() {
        return fuel.isPresent();
    }

    public Optional<Module> module(String item) {
        return Optional.ofNullable(modules.get(item));
    }

    /** The active throttle: the pack's fuel.json, or the default steps. */
    public List<LaunchRules.Step> steps() {
        return fuel.map(Fuel::throttle).orElseGet(LaunchRules::defaultSteps);
    }

    public static LaunchData parse(Map<String, JsonElement> fuelFiles,
                                   Map<String, JsonElement> moduleFiles, Lookup lookup) {
        List<String> errors = new ArrayList<>();
        List<String> skipped = new ArrayList<>();

        Optional<Fuel> fuel = Optional.empty();
        if (fuelFiles.isEmpty()) {
            errors.add("fuel.json: missing; no probe can launch");
        } else {
            // The vellelio namespace wins; otherwise the alphabetically first id is used, so the
            // choice never depends on map order. Any other fuel files are ignored without an
            // error.
            String id = fuelFiles.containsKey("vellelio:fuel")
                    ? "vellelio:fuel" : new TreeMap<>(fuelFiles).firstKey();
            try {
                fuel = Optional.of(parseFuel(fuelFiles.get(id)));
            } catch (IllegalArgumentException e) {
                errors.add(id + ": " + e.getMessage());
            }
        }

        Map<String, Module> modules = new LinkedHashMap<>();
        // Files are walked in sorted id order, so of two files defining the same module the
        // alphabetically first one is kept.
        for (var e : new TreeMap<>(moduleFiles).entrySet()) {
            final LaunchData.Module m;
            try {
                m = parseModule(e.getKey(), e.getValue(), lookup);
            } catch (IllegalArgumentException ex) {
                errors.add(e.getKey() + ": " + ex.getMessage());
                continue;
            }
            // A module whose item is not registered is skipped, not an error.
            if (!lookup.registered(m.module())) {
                skipped.add(e.getKey() + " (module " + m.module() + " is not registered)");
                continue;
            }
            // The first definition stays in place; the later file only adds an error.
            Module first = modules.putIfAbsent(m.module(), m);
            if (first != null) {
                errors.add(e.getKey() + ": module " + m.module()
                        + " already defined by " + first.file());
            }
        }

        // Modules keep the sorted file order of insertion, and callers cannot modify any of the
        // collections.
        return new LaunchData(fuel, Collections.unmodifiableMap(modules),
                List.copyOf(errors), List.copyOf(skipped));
    }

    static Fuel parseFuel(JsonElement json) {
        if (json == null || !json.isJsonObject()) throw new IllegalArgumentException("not an object");
        JsonObject o = json.getAsJsonObject();
        String tag = string(o, "fluid_tag");
        // "#c:oil" and "c:oil" store the same tag; the loader's log adds the "#" back.
        if (tag.startsWith("#")) tag = tag.substring(1);
        if (!tag.contains(":")) throw new IllegalArgumentException("fluid_tag needs a namespace: " + tag);
        // Zero is allowed here.
        int launch = integer(o, "launch_mb", 0, 1_000_000);
        if (!o.has("throttle") || !o.get("throttle").isJsonArray()) {
            throw new IllegalArgumentException("throttle: a list of steps expected");
        }
        List<LaunchRules.Step> steps = new ArrayList<>();
        // Starting at zero with progress at least 1 lets any first step pass; after that, for
        // example, 2, 5, 9 passes and 2, 2 fails.
        int lastProgress = 0;
        for (JsonElement s : o.getAsJsonArray("throttle")) {
            if (!s.isJsonObject()) throw new IllegalArgumentException("throttle: each step is an object");
            JsonObject so = s.getAsJsonObject();
            var step = new LaunchRules.Step(
                    integer(so, "burn", 1, 100_000),
                    integer(so, "progress", 1, 100_000));
            // Progress must rise strictly from step to step.
            if (step.progress() <= lastProgress) throw new IllegalArgumentException(
                    "throttle: each step must fly faster than the one before");
            lastProgress = step.progress();
            steps.add(step);
        }
        // Checked after the loop, so an empty throttle list fails here rather than in the loop.
        if (steps.isEmpty() || steps.size() > 15) {
            throw new IllegalArgumentException("throttle: one to 15 steps");
        }
        return new Fuel(tag, launch, List.copyOf(steps));
    }

    static Module parseModule(String file, JsonElement json, Lookup lookup) {
        if (json == null || !json.isJsonObject()) throw new IllegalArgumentException("not an object");
        JsonObject o = json.getAsJsonObject();
        // A bare id gets the minecraft namespace, so "stone" becomes "minecraft:stone".
        String module = id(string(o, "module"));
        String ageId = string(o, "age");
        AgeId age = AgeId.byId(ageId).orElseThrow(
                () -> new IllegalArgumentException("unknown Age " + ageId));
        int work = integer(o, "flight_work", 1, MAX_WORK);
        if (!o.has("returns") || !o.get("returns").isJsonArray()) {
            throw new IllegalArgumentException("returns: a list expected");
        }
        JsonArray arr = o.getAsJsonArray("returns");
        if (arr.isEmpty()) throw new IllegalArgumentException("returns: at least one return");
        List<Return> returns = new ArrayList<>();
        for (JsonElement r : arr) {
            if (!r.isJsonObject()) throw new IllegalArgumentException("returns: each return is an object");
            JsonObject ro = r.getAsJsonObject();
            String item = id(string(ro, "item"));
            // An absent count means 1; a present one must be 1 to 64.
            int count = ro.has("count") ? integer(ro, "count", 1, 64) : 1;
            // Checked before registration, so a forbidden id reports why it is forbidden even if
            // it is also unregistered.
            String why = lookup.forbidden(item);
            if (why != null) throw new IllegalArgumentException(
                    "return " + item + " is " + why + "; a probe brings only sky materials");
            if (!lookup.registered(item)) {
                throw new IllegalArgumentException("return " + item + " is not a registered item");
            }
            // A null Age means none is known for the item, and the return is accepted.
            AgeId itemAge = lookup.age(item);
            // Same age allowed, later refused.
            if (itemAge != null && itemAge.compareTo(age) > 0) throw new IllegalArgumentException(
                    "return " + item + " belongs to " + itemAge.id()
                            + ", later than the module's " + age.id());
            returns.add(new Return(item, count));
        }
        return new Module(file, module, age, work, List.copyOf(returns));
    }

    /** null, or why the item's whole namespace is forbidden as a return. */
    public static String forbiddenNamespace(String item) {
        return item.startsWith("ad_astra:") ? "an ad_astra item" : null;
    }

    /**
     * Whitespace is trimmed before the namespace check.
     */
    private static String id(String s) {
        String v = s.trim();
        return v.contains(":") ? v : "minecraft:" + v;
    }

    private static String string(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonPrimitive() || !o.get(key).getAsJsonPrimitive().isString()) {
            throw new IllegalArgumentException(key + ": a string expected");
        }
        return o.get(key).getAsString();
    }

    private static int integer(JsonObject o, String key, int min, int max) {
        if (!o.has(key) || !o.get(key).isJsonPrimitive() || !o.get(key).getAsJsonPrimitive().isNumber()) {
            throw new IllegalArgumentException(key + ": a number expected");
        }
        // Read as a double so 3.0 passes and 3.5 fails; the range is checked before the cast, so
        // the cast cannot overflow.
        double d = o.get(key).getAsDouble();
        if (d != Math.floor(d) || d < min || d > max) {
            throw new IllegalArgumentException(key + ": a whole number from " + min + " to " + max + " expected");
        }
        return (int) d;
    }
}
