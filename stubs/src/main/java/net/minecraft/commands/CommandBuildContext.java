// Stand-in for Minecraft's CommandBuildContext: registry access for argument types.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

/** What argument types read registries through. */
public interface CommandBuildContext extends HolderLookup.Provider {
}
