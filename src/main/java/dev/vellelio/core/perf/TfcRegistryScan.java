/*
 * Narrows a list of mod infos to the ones TFCRegistryAPI's enum scan should read:
 * RegistryScanScope.select keeps every mod in a file that holds a mod that is, or depends on, tfc
 * or tfcregistryapi, and then mods whose file path is a directory are dropped. The on/off switch
 * is read lazily from the early server config and cached, and the first limited call logs how many
 * distinct files survived.
 */
package dev.vellelio.core.perf;

import com.mojang.logging.LogUtils;

import dev.vellelio.core.config.EarlyServerConfig;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.neoforged.neoforgespi.language.IModInfo;

import org.slf4j.Logger;

/**
 * Limits TFCRegistryAPI's enum scan to the mods it needs.
 *
 * <p>Default on: disable with {@code perf.limitTfcRegistryApiScan = false}.
 */
public final class TfcRegistryScan {
    public static final String CONFIG_KEY = "perf.limitTfcRegistryApiScan";
    private static final Logger LOGGER = LogUtils.getLogger();

    private static volatile Boolean enabled;
    private static volatile boolean logged;

    private TfcRegistryScan() {}

    /** Read once and kept for the rest of the run. */
    public static boolean enabled() {
        // Copied into a local so the volatile field is read once; if two calls race before it is
        // set, each may read the config, and both write what they read.
        Boolean e = enabled;
        if (e == null) {
            // A missing key counts as true, so the limit is on unless the config turns it off.
            e = EarlyServerConfig.bool(EarlyServerConfig.dedicatedWorldDir(), CONFIG_KEY).orElse(true);
            enabled = e;
            if (!e) {
                LOGGER.info("TFCRegistryAPI enum scan: {} = false, scanning every mod file", CONFIG_KEY);
            }
        }
        return e;
    }

    public static List<IModInfo> limit(List<IModInfo> mods) {
        if (!enabled()) {
            return mods;
        }
        List<IModInfo> kept = new ArrayList<>(RegistryScanScope.select(mods, TfcRegistryScan::entry, RegistryScanScope.ROOTS));
        // Mods loaded from a directory rather than a jar are never handed to the scan.
        kept.removeIf(m -> Files.isDirectory(m.getOwningFile().getFile().getFilePath()));
        if (!logged) {
            logged = true;
            // Counted by distinct file path because one file can hold several mods; the kept count
            // is taken after directories were removed.
            long files = mods.stream().map(TfcRegistryScan::entry).map(RegistryScanScope.ModEntry::file).distinct().count();
            long keptFiles = kept.stream().map(TfcRegistryScan::entry).map(RegistryScanScope.ModEntry::file).distinct().count();
            LOGGER.info("TFCRegistryAPI enum scan limited to {} of {} mod files (mods that are or depend on {}): {}",
                keptFiles, files, RegistryScanScope.ROOTS,
                kept.stream().map(IModInfo::getModId).collect(Collectors.joining(", ")));
        }
        return kept;
    }

    /**
     * The file path string is the key RegistryScanScope groups mods by, and dependencies are
     * reduced to bare mod ids, ignoring version ranges.
     */
    private static RegistryScanScope.ModEntry entry(IModInfo mod) {
        return new RegistryScanScope.ModEntry(
            mod.getOwningFile().getFile().getFilePath().toString(),
            mod.getModId(),
            mod.getDependencies().stream().map(IModInfo.ModVersion::getModId).toList());
    }
}
