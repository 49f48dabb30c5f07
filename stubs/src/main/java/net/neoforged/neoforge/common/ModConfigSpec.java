// Stand-in for NeoForge's ModConfigSpec (net.neoforged.neoforge.common.ModConfigSpec): typed config values read from TOML.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.neoforged.fml.config.IConfigSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A config file's entries, built once with a {@link Builder}. Its values can be read once the
 * loader ({@code ConfigTracker}) has read the file and handed the config over.
 */
public final class ModConfigSpec implements IConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfigSpec.class);

    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private final Set<List<String>> valuePaths = new HashSet<>();
    private final Set<List<String>> sectionPaths = new HashSet<>();

    @Nullable
    private volatile CommentedConfig config;
    @Nullable
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
        for (ConfigValue<?> v : this.values) {
            v.spec = this;
            valuePaths.add(v.path);
            for (int i = 1; i < v.path.size(); i++) {
                sectionPaths.add(v.path.subList(0, i));
            }
        }
        sectionPaths.addAll(sectionComments.keySet());
    }

    /** Whether the config file has been read and its values can be got. */
    public boolean isLoaded() {
        return config != null;
    }

    @Override
    public boolean correct(CommentedConfig cfg) {
        boolean changed = findUnknown(cfg, List.of());
        Map<List<String>, Object> raws = new LinkedHashMap<>();
        for (ConfigValue<?> v : values) {
            String key = String.join(".", v.path);
            Object raw = cfg.get(v.path);
            if (raw == null) {
                LOGGER.debug("Config entry {} missing; set to its default {}", key, v.defaultRaw());
                raw = v.defaultRaw();
                changed = true;
            } else if (!v.test(raw)) {
                LOGGER.warn("Config entry {} = {} is invalid or out of range; reset to its default {}", key, raw, v.defaultRaw());
                raw = v.defaultRaw();
                changed = true;
            } else if (!Objects.equals(cfg.getComment(v.path), v.comment)) {
                changed = true;
            }
            raws.put(v.path, raw);
        }
        for (Map.Entry<List<String>, String> e : sectionComments.entrySet()) {
            if (cfg.get(e.getKey()) instanceof Config && !Objects.equals(cfg.getComment(e.getKey()), e.getValue())) {
                changed = true;
            }
        }
        // Rebuilt in the spec's order, with the spec's comments.
        cfg.clear();
        cfg.clearComments();
        for (ConfigValue<?> v : values) {
            cfg.set(v.path, raws.get(v.path));
            if (v.comment != null) {
                cfg.setComment(v.path, v.comment);
            }
        }
        sectionComments.forEach((path, comment) -> {
            if (cfg.get(path) instanceof Config) {
                cfg.setComment(path, comment);
            }
        });
        return changed;
    }

    /** Logs the entries this spec does not know (old keys), walking down known sections; true if any. */
    private boolean findUnknown(Config cfg, List<String> prefix) {
        boolean found = false;
        for (Config.Entry entry : List.copyOf(cfg.entrySet())) {
            List<String> path = new ArrayList<>(prefix);
            path.add(entry.getKey());
            if (sectionPaths.contains(path) && entry.getValue() instanceof Config sub) {
                found |= findUnknown(sub, path);
            } else if (!valuePaths.contains(path)) {
                LOGGER.warn("Config entry {} is unknown; removed", String.join(".", path));
                found = true;
            }
        }
        return found;
    }

    @Override
    public synchronized void acceptConfig(@Nullable CommentedConfig cfg, @Nullable Path file) {
        if (cfg == null) {
            this.config = null;
            this.file = null;
            return;
        }
        for (ConfigValue<?> v : values) {
            v.load(cfg.get(v.path));
        }
        this.file = file;
        this.config = cfg;
    }

    /** Writes the live values to the file they were read from. */
    synchronized void save() {
        CommentedConfig cfg = requireLoaded();
        if (file == null) {
            return;
        }
        try {
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        TomlFormat.instance().createWriter().write(cfg, file, WritingMode.REPLACE);
    }

    private CommentedConfig requireLoaded() {
        CommentedConfig cfg = config;
        if (cfg == null) {
            throw new IllegalStateException("Cannot get config value before config is loaded.");
        }
        return cfg;
    }

    /** Collects the entries of a spec: sections with {@link #push}/{@link #pop}, comments, values. */
    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        @Nullable
        private String[] comment;

        public Builder() {
        }

        /** Sets the comment of the next section pushed or value defined; each argument is a line. */
        public Builder comment(String... comment) {
            this.comment = comment;
            return this;
        }

        /** Opens a section (dots open nested ones), taking the pending comment. */
        public Builder push(String path) {
            currentPath.addAll(split(path));
            String c = takeComment(List.of());
            if (c != null) {
                sectionComments.put(List.copyOf(currentPath), c);
            }
            return this;
        }

        /** Closes the innermost section. */
        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalStateException("pop() without a matching push()");
            }
            currentPath.removeLast();
            return this;
        }

        /** A true/false value. */
        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue, takeComment(List.of())));
        }

        /** A value of any TOML type, accepted when {@code validator} accepts the value read. */
        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            Objects.requireNonNull(defaultValue, "defaultValue");
            return add(new ConfigValue<>(fullPath(path), defaultValue, takeComment(List.of()), validator,
                    raw -> cast(raw), v -> v));
        }

        /** An int in {@code [min, max]}. */
        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), defaultValue, min, max, takeComment(List.of("Range: " + min + " ~ " + max))));
        }

        /** A long in {@code [min, max]}. */
        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(new LongValue(fullPath(path), defaultValue, min, max, takeComment(List.of("Range: " + min + " ~ " + max))));
        }

        /** A double in {@code [min, max]}. */
        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), defaultValue, min, max, takeComment(List.of("Range: " + min + " ~ " + max))));
        }

        /** One of an enum's constants, written by name (read ignoring case). */
        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            String allowed = Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants())
                    .map(Enum::name).collect(Collectors.joining(", "));
            return add(new EnumValue<>(fullPath(path), defaultValue, takeComment(List.of("Allowed Values: " + allowed))));
        }

        /** A non-empty list whose elements all pass {@code elementValidator}. */
        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue,
                Supplier<T> newElement, Predicate<Object> elementValidator) {
            // newElement is ignored here for both list kinds; in NeoForge, defineList and
            // defineListAllowEmpty keep this supplier so the config screen can make new elements
            // when a user adds one to the list.
            return add(listValue(path, defaultValue, elementValidator, false));
        }

        /** A list, possibly empty, whose elements all pass {@code elementValidator}. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Supplier<T> newElement, Predicate<Object> elementValidator) {
            return add(listValue(path, defaultValue, elementValidator, true));
        }

        /** The spec of every value defined; all sections must be closed. */
        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalStateException("Section " + String.join(".", currentPath) + " was never popped");
            }
            return new ModConfigSpec(values, sectionComments);
        }

        private <T> ConfigValue<List<? extends T>> listValue(String path, List<? extends T> defaultValue,
                Predicate<Object> elementValidator, boolean allowEmpty) {
            Predicate<Object> validator = raw -> raw instanceof List<?> list && (allowEmpty || !list.isEmpty())
                    && list.stream().allMatch(elementValidator);
            return new ConfigValue<>(fullPath(path), List.copyOf(defaultValue), takeComment(List.of()), validator,
                    raw -> cast(List.copyOf((List<?>) raw)), v -> new ArrayList<>(v));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            ConfigValue<?> v = value;
            if (values.stream().anyMatch(other -> other.path.equals(v.path))) {
                throw new IllegalArgumentException("Config entry " + String.join(".", v.path) + " defined twice");
            }
            if (!v.test(v.defaultRaw())) {
                throw new IllegalArgumentException("Default of config entry " + String.join(".", v.path) + " is not valid");
            }
            values.add(v);
            return value;
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            return List.copyOf(full);
        }

        private static List<String> split(String path) {
            return List.of(path.split("\\."));
        }

        /** The pending comment plus {@code extra} lines, each line led by a space; null if none. */
        @Nullable
        private String takeComment(List<String> extra) {
            List<String> lines = new ArrayList<>();
            if (comment != null) {
                for (String c : comment) {
                    lines.addAll(List.of(c.split("\n", -1)));
                }
            }
            comment = null;
            lines.addAll(extra);
            if (lines.isEmpty()) {
                return null;
            }
            return lines.stream().map(l -> " " + l).collect(Collectors.joining("\n"));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) {
        return (T) o;
    }

    /** One entry of a spec; {@link #get()} gives its current value once the config is loaded. */
    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        @Nullable
        private final String comment;
        private final Predicate<Object> validator;
        private final Function<Object, T> reader;
        private final Function<T, Object> writer;
        private ModConfigSpec spec;
        private volatile T cached;

        ConfigValue(List<String> path, T defaultValue, @Nullable String comment, Predicate<Object> validator,
                Function<Object, T> reader, Function<T, Object> writer) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.validator = validator;
            this.reader = reader;
            this.writer = writer;
        }

        /**
         * The current value.
         *
         * @throws IllegalStateException while the config is not loaded
         */
        public T get() {
            if (spec == null) {
                throw new IllegalStateException("Cannot get config value before the spec is built");
            }
            spec.requireLoaded();
            return cached;
        }

        /** Changes the value in the loaded config (not written until {@link #save()}). */
        public void set(T value) {
            if (spec == null) {
                throw new IllegalStateException("Cannot set config value before the spec is built");
            }
            Object raw = writer.apply(value);
            if (!test(raw)) {
                throw new IllegalArgumentException("Invalid value for config entry " + String.join(".", path) + ": " + value);
            }
            synchronized (spec) {
                spec.requireLoaded().set(path, raw);
                cached = reader.apply(raw);
            }
        }

        /** Writes the loaded config, with this value and all others, to its file. */
        public void save() {
            if (spec == null) {
                throw new IllegalStateException("Cannot save config value before the spec is built");
            }
            spec.save();
        }

        /** The value written to a new file. */
        public T getDefault() {
            return defaultValue;
        }

        boolean test(Object raw) {
            return validator.test(raw);
        }

        Object defaultRaw() {
            return writer.apply(defaultValue);
        }

        void load(@Nullable Object raw) {
            cached = raw != null && test(raw) ? reader.apply(raw) : defaultValue;
        }
    }

    /** A true/false entry. */
    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, @Nullable String comment) {
            super(path, defaultValue, comment, raw -> raw instanceof Boolean, raw -> (Boolean) raw, v -> v);
        }
    }

    /** An int entry with a range. */
    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max, @Nullable String comment) {
            super(path, defaultValue, comment,
                    raw -> (raw instanceof Integer || raw instanceof Long) && ((Number) raw).longValue() >= min
                            && ((Number) raw).longValue() <= max,
                    raw -> ((Number) raw).intValue(), v -> v);
        }
    }

    /** A long entry with a range. */
    public static class LongValue extends ConfigValue<Long> {
        LongValue(List<String> path, long defaultValue, long min, long max, @Nullable String comment) {
            super(path, defaultValue, comment,
                    raw -> (raw instanceof Integer || raw instanceof Long) && ((Number) raw).longValue() >= min
                            && ((Number) raw).longValue() <= max,
                    raw -> ((Number) raw).longValue(), v -> v);
        }
    }

    /** A double entry with a range; whole numbers in the file are accepted. */
    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, double min, double max, @Nullable String comment) {
            super(path, defaultValue, comment,
                    raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max,
                    raw -> ((Number) raw).doubleValue(), v -> v);
        }
    }

    /** An enum entry, written as the constant's name. */
    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(List<String> path, E defaultValue, @Nullable String comment) {
            super(path, defaultValue, comment,
                    raw -> byName(defaultValue.getDeclaringClass(), raw) != null,
                    raw -> byName(defaultValue.getDeclaringClass(), raw), Enum::name);
        }

        @Nullable
        private static <E extends Enum<E>> E byName(Class<E> type, Object raw) {
            if (type.isInstance(raw)) {
                return type.cast(raw);
            }
            if (raw instanceof String s) {
                for (E e : type.getEnumConstants()) {
                    if (e.name().equalsIgnoreCase(s.trim())) {
                        return e;
                    }
                }
            }
            return null;
        }
    }
}
