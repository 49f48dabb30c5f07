// Stand-in for FML's ConfigTracker (net.neoforged.fml.config.ConfigTracker): keeps the registered configs and loads them for the host.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.config.ModConfigEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every config the mods registered, and the loading the host asks for: each file is read from
 * the folder given, written with its defaults and comments when missing, corrected (and written
 * again) when entries are missing, invalid or unknown, then handed to its spec.
 */
public final class ConfigTracker {
    /** The one tracker. */
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigTracker.class);

    private final List<ModConfig> configs = new CopyOnWriteArrayList<>();
    private final Map<ModConfig, Path> loaded = new ConcurrentHashMap<>();

    private ConfigTracker() {
    }

    /**
     * Registers a config (from {@code ModContainer.registerConfig}).
     *
     * @throws IllegalStateException when another config already uses the same file name
     */
    public synchronized void trackConfig(ModConfig config) {
        for (ModConfig c : configs) {
            if (c.getFileName().equals(config.getFileName())) {
                throw new IllegalStateException("Config file " + config.getFileName() + " registered twice ("
                        + c.getModId() + ", " + config.getModId() + ")");
            }
        }
        configs.add(config);
    }

    /**
     * Reads each tracked config of {@code type} from {@code <dir>/<fileName>}, writing or correcting
     * the file as needed, makes its spec loaded and posts {@link ModConfigEvent.Loading} on
     * {@code modBus}.
     *
     * @throws UncheckedIOException when a file cannot be read or written
     */
    public void loadConfigs(ModConfig.Type type, Path dir, IEventBus modBus) {
        for (ModConfig config : configs) {
            if (config.getType() != type) {
                continue;
            }
            Path file = dir.resolve(config.getFileName());
            read(config, file);
            loaded.put(config, file);
            modBus.post(new ModConfigEvent.Loading(config));
        }
    }

    /**
     * Reads each loaded config of {@code type} again from its file (after it was edited) and posts
     * {@link ModConfigEvent.Reloading} on {@code modBus}.
     */
    public void reloadConfigs(ModConfig.Type type, IEventBus modBus) {
        for (ModConfig config : configs) {
            Path file = loaded.get(config);
            if (config.getType() != type || file == null) {
                continue;
            }
            read(config, file);
            modBus.post(new ModConfigEvent.Reloading(config));
        }
    }

    /** Makes each config of {@code type} unloaded again (server stop); its values can no longer be got. */
    public void unloadConfigs(ModConfig.Type type) {
        for (ModConfig config : configs) {
            if (config.getType() == type) {
                config.getSpec().acceptConfig(null, null);
                loaded.remove(config);
            }
        }
    }

    private static void read(ModConfig config, Path file) {
        CommentedConfig cfg = TomlFormat.newConfig(LinkedHashMap::new);
        boolean existed = Files.exists(file);
        if (existed) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                TomlFormat.instance().createParser().parse(reader, cfg, ParsingMode.REPLACE);
            } catch (ParsingException e) {
                Path backup = file.resolveSibling(file.getFileName() + ".bak");
                LOGGER.warn("Config file {} is not valid TOML ({}); moved to {}, defaults written", file, e.getMessage(), backup);
                move(file, backup);
                cfg = TomlFormat.newConfig(LinkedHashMap::new);
                existed = false;
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read config file " + file, e);
            }
        }
        boolean changed = config.getSpec().correct(cfg);
        if (!existed) {
            LOGGER.info("Config file {} written with defaults", file);
            write(cfg, file);
        } else if (changed) {
            LOGGER.warn("Config file {} corrected and written again", file);
            write(cfg, file);
        } else {
            LOGGER.debug("Config file {} loaded", file);
        }
        config.getSpec().acceptConfig(cfg, file);
    }

    private static void move(Path from, Path to) {
        try {
            Files.move(from, to, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot move config file " + from, e);
        }
    }

    private static void write(CommentedConfig cfg, Path file) {
        try {
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create the folder of config file " + file, e);
        }
        TomlFormat.instance().createWriter().write(cfg, file, WritingMode.REPLACE);
    }
}
