// Stand-in for FML's ModConfig (net.neoforged.fml.config.ModConfig): one config file a mod registered.
package net.neoforged.fml.config;

import java.util.Locale;

/** A config file of a mod: its type, its spec and its file name. */
public final class ModConfig {
    /** When a config is loaded and where it lives. */
    public enum Type {
        /** Loaded on both sides from the config folder. */
        COMMON,
        /** Loaded on the client only. */
        CLIENT,
        /** Loaded per world, from its {@code serverconfig} folder. */
        SERVER,
        /** Loaded at start, before the other types (here: when the host loads STARTUP). */
        STARTUP
    }

    private final Type type;
    private final IConfigSpec spec;
    private final String modId;
    private final String fileName;

    /** A config with an explicit file name (relative to the folder the loader reads). */
    public ModConfig(Type type, IConfigSpec spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    /** A config with the default file name {@code <modid>-<type>.toml}. */
    public ModConfig(Type type, IConfigSpec spec, String modId) {
        this(type, spec, modId, defaultFileName(type, modId));
    }

    private static String defaultFileName(Type type, String modId) {
        return modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    public Type getType() {
        return type;
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return modId;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public String toString() {
        return "ModConfig[" + modId + ", " + type + ", " + fileName + "]";
    }
}
