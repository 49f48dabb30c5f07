// Stand-in for FML's IConfigSpec (net.neoforged.fml.config.IConfigSpec): what a config file is checked against.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.nio.file.Path;

import javax.annotation.Nullable;

/** The shape of a config file: its entries, their defaults and the values they accept. */
public interface IConfigSpec {
    /**
     * Brings a config read from a file in line with this spec: adds missing entries with their
     * defaults, resets invalid or out-of-range ones to their defaults, drops entries the spec does
     * not know, and puts the entries in the spec's order with the spec's comments.
     *
     * @return whether the file differs from the spec's shape and should be written again
     */
    boolean correct(CommentedConfig config);

    /**
     * Takes a corrected config as the live values, saved to {@code file} on request; {@code null}
     * unloads the spec.
     */
    void acceptConfig(@Nullable CommentedConfig config, @Nullable Path file);
}
